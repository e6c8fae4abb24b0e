// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.util;

/** An axis-aligned box; shift returns this box moved. */
public class BoundingBox {
    private double minX, minY, minZ, maxX, maxY, maxZ;

    /**
     * Corners are stored as given; Bukkit sorts them so each min is at most its max.
     */
    public BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public double getMinX() { return minX; }
    public double getMinZ() { return minZ; }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public double getMaxZ() { return maxZ; }

    public BoundingBox shift(double dx, double dy, double dz) {
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        minZ += dz;
        maxZ += dz;
        return this;
    }

    public BoundingBox shift(Vector v) { return shift(v.getX(), v.getY(), v.getZ()); }
}
