// Stand-in for the skill engine's server-neutral location: a world plus coordinates.
package io.lumine.mythic.api.adapters;

public class AbstractLocation implements Cloneable {
    private AbstractWorld world;
    private double x, y, z;
    private float yaw, pitch;

    public AbstractLocation(AbstractWorld world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public AbstractLocation(AbstractWorld world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public AbstractWorld getWorld() { return world; }
    public String getWorldName() { return world == null ? null : world.getName(); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    public double distanceSquared(AbstractLocation o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override public AbstractLocation clone() { return new AbstractLocation(world, x, y, z, yaw, pitch); }
    @Override public boolean equals(Object o) {
        return o instanceof AbstractLocation l && java.util.Objects.equals(getWorldName(), l.getWorldName()) && x == l.x && y == l.y && z == l.z;
    }
    @Override public int hashCode() { return java.util.Objects.hash(getWorldName(), x, y, z); }
    @Override public String toString() { return "AbstractLocation{" + getWorldName() + "," + x + "," + y + "," + z + "}"; }
}
