// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.util;

/** A direction or velocity; the changing methods change this vector and return it. */
public class Vector implements Cloneable {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double lengthSquared() { return x * x + y * y + z * z; }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector add(Vector v) {
        x += v.x;
        y += v.y;
        z += v.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    /** A zero vector gives NaN components. */
    public Vector normalize() { return multiply(1 / Math.sqrt(lengthSquared())); }

    @Override
    public Vector clone() { return new Vector(x, y, z); }
}
