/*
 * A chunk position: the world's id and the chunk's coordinates, equal by value, so that the
 * engine can index loaded chunks, scans and sources by it.
 */
package io.github.quadetec.betterlanterns;

import java.util.UUID;

import org.bukkit.Chunk;

record ChunkPosition(UUID world, int x, int z) {
    static ChunkPosition of(Chunk chunk) {
        return new ChunkPosition(chunk.getWorld().getUID(), chunk.getX(), chunk.getZ());
    }
}
