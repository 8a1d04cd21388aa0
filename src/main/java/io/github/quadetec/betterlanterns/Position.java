/*
 * A block position: the world's id and the block's coordinates. The engine, the events and the
 * chunk records key their maps by it, so equality is by value. Its chunk is found by shifting x
 * and z right by 4; center is the block's middle, from which spawn protection measures.
 */
package io.github.quadetec.betterlanterns;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

record Position(UUID world, int x, int y, int z) {
    static Position of(Block block) {
        return new Position(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
    }

    ChunkPosition chunk() {
        return new ChunkPosition(world, x >> 4, z >> 4);
    }

    Block block(World world) {
        return world.getBlockAt(x, y, z);
    }

    Position offset(int dx, int dy, int dz) {
        return new Position(world, x + dx, y + dy, z + dz);
    }

    Location center(World world) {
        return new Location(world, x + 0.5, y + 0.5, z + 0.5);
    }
}
