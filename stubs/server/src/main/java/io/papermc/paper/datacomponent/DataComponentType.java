// Stand-in for the game server's item data component type.
package io.papermc.paper.datacomponent;

public interface DataComponentType {
    /** A component that carries a value. */
    record Valued<T>(String name) implements DataComponentType {}
}
