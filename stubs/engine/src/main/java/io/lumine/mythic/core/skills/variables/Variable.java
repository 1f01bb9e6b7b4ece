// Stand-in for the skill engine's skill variable: a typed value kept as text (Gson-friendly), optionally saved.
package io.lumine.mythic.core.skills.variables;

public class Variable {
    public enum Type { STRING, INTEGER, FLOAT, DOUBLE }

    private Type type;
    private String value;
    private boolean save;

    public Variable() {}
    public Variable(Type type, Object value, boolean save) { this.type = type; this.value = String.valueOf(value); this.save = save; }

    public Type getType() { return type; }
    public boolean shouldSave() { return save; }
    public Object get() {
        try {
            return switch (type == null ? Type.STRING : type) {
                case INTEGER -> Integer.parseInt(value);
                case FLOAT -> Float.parseFloat(value);
                case DOUBLE -> Double.parseDouble(value);
                default -> value;
            };
        } catch (NumberFormatException e) { return value; }
    }
    @Override public String toString() { return value; }
}
