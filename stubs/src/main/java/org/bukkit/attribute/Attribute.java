// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.attribute;

/** Each attribute with the game's generic base value; entities set their own where it differs. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_MOVEMENT_SPEED(0.7), GENERIC_SCALE(1), GENERIC_KNOCKBACK_RESISTANCE(0);

    private final double defaultValue;

    Attribute(double defaultValue) { this.defaultValue = defaultValue; }

    public double getDefaultValue() { return defaultValue; }
}
