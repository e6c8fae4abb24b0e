// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit;

/** The world border: a square of the given size around its centre. Size changes take effect at once. */
public class WorldBorder {
    private double size = 59999968;
    private Location center;
    private double damageAmount = 0.2;

    WorldBorder(World world) { this.center = new Location(world, 0, 0, 0); }

    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }
    public void setSize(double size, long seconds) { setSize(size); }
    public Location getCenter() { return center.clone(); }
    public void setCenter(Location center) { this.center = new Location(center.getWorld(), center.getX(), 0, center.getZ()); }
    public double getDamageAmount() { return damageAmount; }
    public void setDamageAmount(double damageAmount) { this.damageAmount = damageAmount; }
}
