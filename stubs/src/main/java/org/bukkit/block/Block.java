/*
 * Stand-in for the Paper API: a block position in a world, reading and writing the world's block
 * data. Air, light and water are passable; a ray trace meets the block's full cube.
 */
package org.bukkit.block;

import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Material getType() {
        return world.getBlockData(x, y, z).getMaterial();
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    public BlockState getState() {
        return new BlockState(getBlockData());
    }

    /**
     * Ignores applyPhysics, which in Paper, when false, skips physics updates of neighbouring
     * blocks.
     */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setBlockData(x, y, z, data);
    }

    public void setType(Material type, boolean applyPhysics) {
        setBlockData(type.createBlockData(), applyPhysics);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /**
     * Paper also lets entities through blocks without collision, such as tall grass; only these
     * three count here.
     */
    public boolean isPassable() {
        Material type = getType();
        return type == Material.AIR || type == Material.LIGHT || type == Material.WATER;
    }

    /** Slab test of the ray against this block's unit cube, within maxDistance of start. */
    public RayTraceResult rayTrace(Location start, Vector direction, double maxDistance, FluidCollisionMode mode) {
        // The fluid mode is ignored, so a water block is hit even with NEVER, unlike Paper.
        double[] origin = {start.getX(), start.getY(), start.getZ()};
        double[] step = {direction.getX(), direction.getY(), direction.getZ()};
        int[] corner = {x, y, z};
        double near = 0, far = maxDistance;
        for (int axis = 0; axis < 3; axis++) {
            if (step[axis] == 0) {
                if (origin[axis] < corner[axis] || origin[axis] > corner[axis] + 1) return null;
                continue;
            }
            double a = (corner[axis] - origin[axis]) / step[axis], b = (corner[axis] + 1 - origin[axis]) / step[axis];
            near = Math.max(near, Math.min(a, b));
            far = Math.min(far, Math.max(a, b));
            if (near > far) return null;
        }
        return new RayTraceResult(start.toVector().add(direction.clone().multiply(near)));
    }
}
