// Stand-in for the game server's attributes with their default base values.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20), MOVEMENT_SPEED(0.1), ATTACK_DAMAGE(1), ATTACK_SPEED(4), ARMOR(0), ARMOR_TOUGHNESS(0), LUCK(0), KNOCKBACK_RESISTANCE(0);
    private final double def;
    Attribute(double def) { this.def = def; }
    public double getDefaultValue() { return def; }
}
