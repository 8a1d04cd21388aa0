/* Stand-in for the Paper API: a mutable 3D vector. */
package org.bukkit.util;

/**
 * Unlike Paper's Vector, which compares coordinates, equals and hashCode here are Object's, so two
 * vectors are equal only when they are the same object.
 */
public final class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public Vector add(Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Vector subtract(Vector other) {
        return add(other.clone().multiply(-1));
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    @Override public Vector clone() {
        return new Vector(x, y, z);
    }
}
