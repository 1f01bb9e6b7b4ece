// Stand-in for the game server's attribute modifier: a keyed amount applied by an operation.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public record AttributeModifier(NamespacedKey getKey, double getAmount, Operation getOperation) {
    public String getName() { return getKey.getKey(); }
    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }
}
