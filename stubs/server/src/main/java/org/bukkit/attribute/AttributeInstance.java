// Stand-in for the game server's attribute instance: base value plus modifiers (transient ones included).
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;
import java.util.*;

public class AttributeInstance {
    private final Attribute attribute; private double base;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.base = attribute.getDefaultValue(); }
    public Attribute getAttribute() { return attribute; }
    public double getBaseValue() { return base; }
    public void setBaseValue(double v) { base = v; }
    public double getDefaultValue() { return attribute.getDefaultValue(); }
    public synchronized AttributeModifier getModifier(NamespacedKey key) { return modifiers.get(key); }
    public synchronized void addTransientModifier(AttributeModifier m) {
        if (modifiers.containsKey(m.getKey())) throw new IllegalStateException("Modifier is already applied on this attribute!");
        modifiers.put(m.getKey(), m);
    }
    public synchronized void removeModifier(AttributeModifier m) { modifiers.remove(m.getKey()); }
    public synchronized void removeModifier(NamespacedKey key) { modifiers.remove(key); }
    /** base + additions, times (1 + scalar sum), times each (1 + multiplier). */
    public synchronized double getValue() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) v += m.getAmount();
        double scalar = 1;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) scalar += m.getAmount();
        v *= scalar;
        for (AttributeModifier m : modifiers.values()) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) v *= 1 + m.getAmount();
        // Returned unclamped; the server clamps the result to the attribute's allowed range.
        return v;
    }
}
