/*
 * Stand-in for the Paper API and server: a world that keeps its blocks (air where nothing was set)
 * and its chunks in memory. Loading or unloading a chunk fires the chunk event; a chunk keeps its
 * persistent data while unloaded, as a saved chunk would. Sounds and particles are kept in lists
 * that a caller can read; a creature spawns only when its spawn event was not cancelled.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;

public final class World {
    private final Server server;
    private final UUID uid = UUID.randomUUID();
    private final Map<List<Integer>, BlockData> blocks = new HashMap<>();
    private final Map<List<Integer>, Chunk> chunks = new HashMap<>();
    private final Set<Chunk> loaded = new LinkedHashSet<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();

    World(Server server) {
        this.server = server;
    }

    public UUID getUID() { return uid; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(List.of(x, z), key -> new Chunk(this, x, z));
    }

    public Chunk[] getLoadedChunks() {
        return loaded.toArray(Chunk[]::new);
    }

    public boolean isChunkLoaded(int x, int z) {
        return loaded.contains(getChunkAt(x, z));
    }

    public void loadChunk(int x, int z) {
        if (loaded.add(getChunkAt(x, z))) server.getPluginManager().callEvent(new ChunkLoadEvent(getChunkAt(x, z)));
    }

    public void unloadChunk(int x, int z) {
        if (!isChunkLoaded(x, z)) return;
        server.getPluginManager().callEvent(new ChunkUnloadEvent(getChunkAt(x, z)));
        loaded.remove(getChunkAt(x, z));
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public BlockData getBlockData(int x, int y, int z) {
        BlockData data = blocks.get(List.of(x, y, z));
        return data == null ? Material.AIR.createBlockData() : data.clone();
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(List.of(x, y, z), data.clone());
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        for (int i = 0; i < count; i++) particles.add(particle);
    }

    /** Drops an item entity, as a broken block or a popped candle would, firing ItemSpawnEvent. */
    public Item dropItem(Location location, ItemStack stack) {
        Item item = new Item(location, stack);
        server.getPluginManager().callEvent(new ItemSpawnEvent(item));
        return item;
    }

    /** The host's creature spawn: the creature, or null when a listener cancelled the event. */
    public LivingEntity spawnCreature(Location location, boolean hostile, CreatureSpawnEvent.SpawnReason reason) {
        LivingEntity entity = hostile ? new Monster(location) : new LivingEntity(location);
        CreatureSpawnEvent event = new CreatureSpawnEvent(entity, reason);
        server.getPluginManager().callEvent(event);
        return event.isCancelled() ? null : entity;
    }
}
