// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.attribute;

/** An entity's attribute; with no modifiers its value is its base value. */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double baseValue) { this.baseValue = baseValue; }
    public double getValue() { return baseValue; }
}
