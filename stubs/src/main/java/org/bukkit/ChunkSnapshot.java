/* Stand-in for the Paper API: the block types of a chunk copied at one moment. */
package org.bukkit;

public final class ChunkSnapshot {
    private final int minHeight;
    private final Material[] types;

    ChunkSnapshot(Chunk chunk) {
        World world = chunk.getWorld();
        minHeight = world.getMinHeight();
        types = new Material[16 * 16 * (world.getMaxHeight() - minHeight)];
        for (int y = minHeight; y < world.getMaxHeight(); y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++)
                    types[index(x, y, z)] = world.getBlockData((chunk.getX() << 4) + x, y, (chunk.getZ() << 4) + z).getMaterial();
    }

    private int index(int x, int y, int z) {
        return ((y - minHeight) * 16 + x) * 16 + z;
    }

    public Material getBlockType(int x, int y, int z) {
        return types[index(x, y, z)];
    }
}
