// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory.meta;

/** The meta of an item that wears down: the damage it has taken. */
public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = damage; }
}
