// Stand-in for the game server's persistent data types: how a complex value is stored as a primitive.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    Class<P> getPrimitiveType();
    Class<C> getComplexType();
    P toPrimitive(C complex, PersistentDataAdapterContext context);
    C fromPrimitive(P primitive, PersistentDataAdapterContext context);

    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new Primitive<>(Long.class);
    PersistentDataType<Double, Double> DOUBLE = new Primitive<>(Double.class);
    PersistentDataType<Float, Float> FLOAT = new Primitive<>(Float.class);
    PersistentDataType<Byte, Byte> BYTE = new Primitive<>(Byte.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = new Primitive<>(byte[].class);
    PersistentDataType<Byte, Boolean> BOOLEAN = new PersistentDataType<>() {
        public Class<Byte> getPrimitiveType() { return Byte.class; }
        public Class<Boolean> getComplexType() { return Boolean.class; }
        public Byte toPrimitive(Boolean c, PersistentDataAdapterContext x) { return (byte) (c ? 1 : 0); }
        public Boolean fromPrimitive(Byte p, PersistentDataAdapterContext x) { return p != 0; }
    };

    record Primitive<T>(Class<T> type) implements PersistentDataType<T, T> {
        public Class<T> getPrimitiveType() { return type; }
        public Class<T> getComplexType() { return type; }
        public T toPrimitive(T c, PersistentDataAdapterContext x) { return c; }
        public T fromPrimitive(T p, PersistentDataAdapterContext x) { return p; }
    }
}
