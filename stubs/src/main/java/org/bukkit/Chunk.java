/* Stand-in for the Paper API: a 16x16 column of a world with its persistent data. */
package org.bukkit;

import org.bukkit.persistence.PersistentDataContainer;

public final class Chunk {
    private final World world;
    private final int x, z;
    private final PersistentDataContainer data = new PersistentDataContainer();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * All three flags are ignored here, unlike Bukkit, where they choose the extra data copied.
     */
    public ChunkSnapshot getChunkSnapshot(boolean heightmap, boolean biome, boolean biomeTemperature) {
        return new ChunkSnapshot(this);
    }

    @Override public String toString() {
        return "Chunk(" + x + ", " + z + ")";
    }
}
