/*
 * Keeps artificial light around lantern and candle blocks by filling nearby air with invisible
 * light blocks, and blocks natural hostile spawns that a lantern can see. Loading a chunk queues a
 * scan that registers sources. Sources go into a dirty queue that tick drains a few at a time.
 * Each refresh builds a halo, and apply merges it with other sources' requests, remembers the
 * replaced material and saves it through ChunkRecords. Load reverts light blocks left in saved
 * records before rescanning, and close reverts every placed block.
 */
package io.github.quadetec.betterlanterns;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Candle;
import org.bukkit.block.data.type.Light;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.util.Vector;

final class LanternEngine {
	/**
	 * The six face-adjacent offsets, so halos spread only through shared faces and a radius of 3
	 * reaches at most 3 face steps.
	 */
	private static final int[][] NEIGHBORS = {
		{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
	};
	private final Server server;
	private final ChunkRecords records;
	/**
	 * loaded holds the chunks treated as live, which world() requires; scans is a first-in queue
	 * of chunks awaiting a full scan, and the set form drops duplicate requests.
	 */
	private final Set<ChunkPosition> loaded = new HashSet<>(), scans = new LinkedHashSet<>();
	/**
	 * True marks a lantern source and false a candle source; sourceIndex groups the same keys by
	 * chunk so neighbour lookups avoid walking every source.
	 */
	private final Map<Position, Boolean> sources = new HashMap<>();
	private final Map<ChunkPosition, Set<Position>> sourceIndex = new HashMap<>();
	private final Set<Position> dirty = new LinkedHashSet<>();
	/**
	 * footprints holds each source's last requested levels; contributions inverts this per block,
	 * so when one source withdraws, the block falls back to the brightest level other sources
	 * still ask for.
	 */
	private final Map<Position, Map<Position, Integer>> footprints = new HashMap<>(), contributions = new HashMap<>();
	/**
	 * Every light block currently placed, with the material it replaced and the level set.
	 */
	private final Map<Position, ChunkRecords.SavedLight> lights = new HashMap<>();
	private final Map<Position, ChunkRecords.CandleState> candles = new HashMap<>();
	/**
	 * Candle items that claimCandleDrops may still hand out for a position, seeded from the candle
	 * count read off the block.
	 */
	private final Map<Position, Integer> candleDrops = new HashMap<>();
	private int ticks;

	LanternEngine(Server server, ChunkRecords records) {
		this.server = server;
		this.records = records;
	}

	void load(Chunk chunk) {
		ChunkPosition key = ChunkPosition.of(chunk);
		// A chunk already marked loaded is ignored, so a repeated load event does not scan twice.
		if (!loaded.add(key)) return;
		Map<Position, ChunkRecords.SavedLight> recovered = records.lights(chunk);
		// Light blocks saved before the chunk was last unloaded are reverted first; the record is
		// then emptied because the scan will place fresh ones.
		recovered.forEach(this::restore);
		records.lights(chunk, Map.of());
		candles.putAll(records.candles(chunk));
		candles.keySet().stream().filter(p -> p.chunk().equals(key)).forEach(p -> {
			BlockData data = p.block(chunk.getWorld()).getBlockData();
			if (data instanceof Candle candle) candleDrops.put(p, candle.getCandles());
		});
		scans.add(key);
		// Dirties sources in this chunk and the eight around it, since their halos may now reach
		// blocks that were unreachable while this chunk was absent.
		changed(new Position(key.world(), key.x() << 4, chunk.getWorld().getMinHeight(), key.z() << 4));
	}

	void unload(Chunk chunk) {
		ChunkPosition key = ChunkPosition.of(chunk);
		// Dropping the chunk from loaded first makes world() return null for its blocks, so the
		// removals below leave its light blocks and saved record untouched and load reverts them
		// later; only light blocks in neighbouring chunks are restored now.
		loaded.remove(key); scans.remove(key);
		for (Position source : Set.copyOf(sourceIndex.getOrDefault(key, Set.of()))) removeSource(source);
		lights.keySet().removeIf(p -> p.chunk().equals(key));
		contributions.keySet().removeIf(p -> p.chunk().equals(key));
		candles.keySet().removeIf(p -> p.chunk().equals(key));
		candleDrops.keySet().removeIf(p -> p.chunk().equals(key));
		changed(new Position(key.world(), key.x() << 4, chunk.getWorld().getMinHeight(), key.z() << 4));
	}

	void tick() {
		if (!scans.isEmpty()) {
			// One chunk scan per tick and at most eight refreshes below bound each tick's work;
			// the rest waits in the queues.
			ChunkPosition key = scans.iterator().next(); scans.remove(key);
			World world = server.getWorld(key.world());
			if (world != null && loaded.contains(key) && world.isChunkLoaded(key.x(), key.z())) scan(world.getChunkAt(key.x(), key.z()));
		}
		for (int i = 0; i < 8 && !dirty.isEmpty(); i++) {
			Position position = dirty.iterator().next(); dirty.remove(position); refresh(position);
		}
		if (++ticks % 10 == 0) candleParticles();
		// Every 20 ticks each source is checked: a lantern whose block changed is dropped, a
		// tracked candle still standing is re-queued so its light follows count or lit changes,
		// and anything else is removed.
		if (ticks % 20 == 0) for (Position position : Set.copyOf(sources.keySet())) {
			World world = world(position); if (world == null) continue;
			if (sources.get(position)) { if (!isLantern(position.block(world).getType())) removeSource(position); }
			else if (candles.containsKey(position) && position.block(world).getType() == Material.CANDLE) dirty.add(position);
			else { removeSource(position); removeCandle(position); }
		}
	}

	private void scan(Chunk chunk) {
		// The snapshot reads block types without heightmaps or biomes; y is clamped to the world
		// limits inside each 16-block section.
		ChunkSnapshot snapshot = chunk.getChunkSnapshot(false, false, false);
		int minimum = chunk.getWorld().getMinHeight(), maximum = chunk.getWorld().getMaxHeight();
		for (int section = minimum >> 4; section <= (maximum - 1) >> 4; section++)
			for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
				for (int y = Math.max(minimum, section << 4); y < Math.min(maximum, (section + 1) << 4); y++)
					if (isLantern(snapshot.getBlockType(x, y, z))) source(new Position(chunk.getWorld().getUID(), (chunk.getX() << 4) + x, y, (chunk.getZ() << 4) + z), true);
		// Stored candles in this chunk are re-registered only if the block is still a candle; the
		// rest are forgotten.
		for (Position position : Set.copyOf(candles.keySet())) {
			if (!position.chunk().equals(ChunkPosition.of(chunk))) continue;
			if (position.block(chunk.getWorld()).getType() == Material.CANDLE) source(position, false);
			else removeCandle(position);
		}
	}

	static boolean isLantern(Material material) {
		return material == Material.LANTERN || material == Material.SOUL_LANTERN;
	}

	void source(Position position, boolean lantern) {
		// Re-adding an existing source only overwrites its kind and re-queues it; the sets prevent
		// duplicates.
		sources.put(position, lantern); sourceIndex.computeIfAbsent(position.chunk(), chunk -> new HashSet<>()).add(position);
		dirty.add(position);
	}

	void changed(Position position) {
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
			dirty.addAll(sourceIndex.getOrDefault(new ChunkPosition(position.world(), (position.x() >> 4) + dx, (position.z() >> 4) + dz), Set.of()));
	}

	/**
	 * Checks the same 3x3 chunk area that changed() dirties.
	 */
	boolean nearby(Position position) {
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
			if (sourceIndex.containsKey(new ChunkPosition(position.world(), (position.x() >> 4) + dx, (position.z() >> 4) + dz))) return true;
		return false;
	}

	/**
	 * True for every tracked candle, lit or not.
	 */
	boolean isSoul(Position position) {
		return candles.containsKey(position);
	}

	boolean isLit(Position position) {
		return candles.containsKey(position) && candles.get(position).lit();
	}

	void candle(Position position, boolean lit) {
		candles.put(position, new ChunkRecords.CandleState(lit));
		World world = world(position);
		if (world != null && position.block(world).getBlockData() instanceof Candle candle) candleDrops.put(position, candle.getCandles());
		saveCandles(position); source(position, false);
	}

	void removeCandle(Position position) {
		candleDrops.remove(position);
		if (candles.remove(position) != null) saveCandles(position);
		if (Boolean.FALSE.equals(sources.get(position))) removeSource(position);
	}

	/**
	 * Hands out at most the recorded count across calls: with 3 recorded, claiming 2 leaves 1 and
	 * a second claim of 2 fails. Amounts below 1 and untracked positions always fail.
	 */
	boolean claimCandleDrops(Position position, int amount) {
		int available = candleDrops.getOrDefault(position, 0);
		if (amount < 1 || amount > available) return false;
		candleDrops.put(position, available - amount);
		return true;
	}

	private void saveCandles(Position position) {
		World world = world(position);
		// Passes the whole candles map; ChunkRecords keeps only the entries inside this chunk.
		if (world != null) records.candles(world.getChunkAt(position.x() >> 4, position.z() >> 4), candles);
	}

	void removeSource(Position position) {
		sources.remove(position); dirty.remove(position);
		Set<Position> indexed = sourceIndex.get(position.chunk());
		if (indexed != null) { indexed.remove(position); if (indexed.isEmpty()) sourceIndex.remove(position.chunk()); }
		// An empty map withdraws all of the source's contributions, restoring blocks that no other
		// source still lights.
		apply(position, Map.of());
	}

	void refresh(Position position) {
		World world = world(position); if (world == null || !sources.containsKey(position)) return;
		// Lanterns light every reachable open block within 3 face steps at level 15; candles take
		// the branch below.
		boolean lantern = sources.get(position);
		if (lantern && !isLantern(position.block(world).getType())) { removeSource(position); return; }
		if (!lantern) {
			if (position.block(world).getType() != Material.CANDLE) { removeCandle(position); return; }
			Candle data = (Candle) position.block(world).getBlockData();
			// A lit candle that became waterlogged is switched to unlit, which also saves the
			// state and re-queues it.
			if (data.isWaterlogged() && isLit(position)) candle(position, false);
			// The block's own lit flag is always cleared without physics, so the stored state, not
			// the vanilla flag, decides brightness and particles.
			if (data.isLit()) { data.setLit(false); position.block(world).setBlockData(data, false); }
			// Emission is 3 per lit candle and the halo gets one less, one block out: 4 candles
			// give 12, so touching air blocks get level 11.
			int emission = isLit(position) ? data.getCandles() * 3 : 0;
			apply(position, emission > 0 ? halo(position, 1, emission - 1) : Map.of());
		} else apply(position, halo(position, 3, 15));
	}

	// Breadth-first spread through air (or own light blocks) up to the given radius.
	private Map<Position, Integer> halo(Position source, int radius, int level) {
		HashMap<Position, Integer> result = new HashMap<>();
		HashSet<Position> visited = new HashSet<>(); ArrayDeque<Position> queue = new ArrayDeque<>();
		queue.add(source); visited.add(source);
		// Each outer pass consumes exactly one breadth-first layer, so radius bounds the step
		// count; every reached block gets the same level regardless of depth.
		for (int depth = 0; depth < radius; depth++)
			for (int count = queue.size(); count > 0; count--) {
				Position current = queue.remove();
				for (int[] delta : NEIGHBORS) {
					Position next = current.offset(delta[0], delta[1], delta[2]);
					// Walls are marked visited too, so each is tested once and light never passes
					// through; unloaded or out-of-height positions also stop the spread.
					if (!visited.add(next)) continue;
					World world = world(next); if (world == null) continue;
					Block block = next.block(world);
					// A light block counts as open only if this engine placed it, so foreign light
					// blocks stop the spread.
					if (block.getType().isAir() || (block.getType() == Material.LIGHT && lights.containsKey(next))) {
						result.put(next, level); queue.add(next);
					}
				}
			}
		return result;
	}

	// Replaces the source's previous footprint; each block keeps the brightest level any source asks for.
	private void apply(Position source, Map<Position, Integer> next) {
		// affected spans old and new blocks so blocks the source no longer reaches are recomputed
		// and possibly restored.
		Map<Position, Integer> previous = footprints.remove(source);
		Set<Position> affected = new HashSet<>(next.keySet());
		if (previous != null) affected.addAll(previous.keySet());
		if (!next.isEmpty()) footprints.put(source, next);
		HashMap<Position, Light> placements = new HashMap<>();
		for (Position position : affected) {
			Map<Position, Integer> owners = contributions.computeIfAbsent(position, p -> new HashMap<>());
			owners.remove(source); if (next.containsKey(position)) owners.put(source, next.get(position));
			if (owners.isEmpty()) contributions.remove(position);
			World world = world(position); if (world == null) continue;
			int required = owners.values().stream().mapToInt(Integer::intValue).max().orElse(0);
			ChunkRecords.SavedLight saved = lights.get(position);
			Block block = position.block(world);
			// A tracked light block whose level differs from the saved one was changed by
			// something else, so it is untracked without being touched.
			if (saved != null && block.getBlockData() instanceof Light light && light.getLevel() != saved.level()) { lights.remove(position); continue; }
			if (required == 0) {
				if (saved != null) { restore(position, saved); lights.remove(position); }
				continue;
			}
			// Only air, or a light block this engine already tracks, may be replaced; any other
			// block ends tracking.
			if (!block.getType().isAir() && (saved == null || block.getType() != Material.LIGHT)) { lights.remove(position); continue; }
			Material original = saved == null ? block.getType() : saved.original();
			boolean waterlogged = block.getBlockData() instanceof Light light && light.isWaterlogged();
			if (waterlogged) { restore(position, saved); lights.remove(position); continue; }
			// Skips placing when the block already has the right level.
			if (saved != null && saved.level() == required && block.getType() == Material.LIGHT) continue;
			// The original material is kept from the first placement, so a restore returns the
			// block that stood before any light.
			lights.put(position, new ChunkRecords.SavedLight(original, required));
			Light data = (Light) server.createBlockData(Material.LIGHT);
			data.setLevel(required); placements.put(position, data);
		}
		// Records are saved per affected chunk before blocks are set, and only for chunks still
		// loaded.
		Set<ChunkPosition> chunks = affected.stream().map(Position::chunk).collect(Collectors.toSet());
		for (ChunkPosition chunk : chunks) {
			World world = server.getWorld(chunk.world());
			if (world != null && loaded.contains(chunk) && world.isChunkLoaded(chunk.x(), chunk.z()))
				records.lights(world.getChunkAt(chunk.x(), chunk.z()), lights);
		}
		placements.forEach((position, data) -> { World world = world(position); if (world != null) position.block(world).setBlockData(data, false); });
	}

	private void restore(Position position, ChunkRecords.SavedLight saved) {
		World world = world(position); if (world == null) return;
		Block block = position.block(world);
		// Reverts only while the block still has the placed level, turning a waterlogged light
		// into water and otherwise into the saved original.
		if (block.getBlockData() instanceof Light light && light.getLevel() == saved.level())
			block.setType(light.isWaterlogged() ? Material.WATER : saved.original(), false);
	}

	private World world(Position position) {
		World world = server.getWorld(position.world());
		// Null also covers chunks not marked loaded and heights outside the world, so callers
		// treat those positions as unreachable.
		return world == null || !loaded.contains(position.chunk()) || !world.isChunkLoaded(position.x() >> 4, position.z() >> 4)
			|| position.y() < world.getMinHeight() || position.y() >= world.getMaxHeight() ? null : world;
	}

	boolean protects(LivingEntity entity, CreatureSpawnEvent.SpawnReason reason) {
		if (!(entity instanceof Enemy) || reason != CreatureSpawnEvent.SpawnReason.NATURAL) return false;
		// The point tested is half a block above the entity's feet.
		Location target = entity.getLocation().add(0, 0.5, 0);
		int chunkX = target.getBlockX() >> 4, chunkZ = target.getBlockZ() >> 4;
		// Searching 5x5 chunks covers at least 32 blocks each way, beyond the 24-block range
		// tested below.
		for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
			for (Position source : sourceIndex.getOrDefault(new ChunkPosition(target.getWorld().getUID(), chunkX + dx, chunkZ + dz), Set.of())) {
				if (!Boolean.TRUE.equals(sources.get(source))) continue;
				World world = world(source);
				if (world != null && isLantern(source.block(world).getType())
					&& source.center(world).distanceSquared(target) <= 24 * 24 && unobstructed(source, target)) return true;
			}
		return false;
	}

	// Walks the voxel grid from the source toward the target and fails on the first solid block the ray hits.
	boolean unobstructed(Position source, Location target) {
		// Fails when the lantern's chunk is unavailable or the target is in another world.
		World world = world(source); if (world == null || target.getWorld() != world) return false;
		Location start = source.center(world); Vector delta = target.toVector().subtract(start.toVector());
		double distance = delta.length(); if (distance < 1.0e-8) return true;
		Vector direction = delta.clone().multiply(1 / distance);
		int x = source.x(), y = source.y(), z = source.z();
		int stepX = direction.getX() > 0 ? 1 : -1, stepY = direction.getY() > 0 ? 1 : -1, stepZ = direction.getZ() > 0 ? 1 : -1;
		double strideX = direction.getX() == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / direction.getX());
		double strideY = direction.getY() == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / direction.getY());
		double strideZ = direction.getZ() == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / direction.getZ());
		// The walk starts at the block centre, so the first boundary on each axis is half a stride
		// away; along +x it is crossed at 0.5 blocks, then every 1.0.
		double nextX = strideX / 2, nextY = strideY / 2, nextZ = strideZ / 2;
		while (true) {
			// Succeeds once the next boundary lies past the target; entering an unreachable cell
			// fails.
			double traveled = Math.min(nextX, Math.min(nextY, nextZ)); if (traveled > distance) return true;
			if (nextX <= traveled) { x += stepX; nextX += strideX; }
			if (nextY <= traveled) { y += stepY; nextY += strideY; }
			if (nextZ <= traveled) { z += stepZ; nextZ += strideZ; }
			Position position = new Position(source.world(), x, y, z); if (world(position) == null) return false;
			Block block = position.block(world);
			// A non-passable block fails the test only if the ray meets its shape; fluids are
			// ignored.
			if (!block.isPassable() && block.rayTrace(start, direction, distance, FluidCollisionMode.NEVER) != null) return false;
		}
	}

	private void candleParticles() {
		for (var entry : Set.copyOf(candles.entrySet())) {
			Position position = entry.getKey(); World world = world(position); if (world == null) continue;
			// Candles whose block has gone are forgotten here as well.
			if (position.block(world).getType() != Material.CANDLE) { removeCandle(position); continue; }
			Candle data = (Candle) position.block(world).getBlockData();
			if (data.isWaterlogged() && entry.getValue().lit()) { candle(position, false); continue; }
			if (!entry.getValue().lit()) continue;
			int count = data.getCandles();
			for (int i = 0; i < count; i++) {
				// One candle sits centred, two side by side along x, three or four on a 2x2 grid
				// at 0.35 and 0.65; for i = 2, x is 0.35 and z is 0.65.
				double x = count == 1 ? 0.5 : 0.35 + (i % 2) * 0.3, z = count <= 2 ? 0.5 : 0.35 + (i / 2) * 0.3;
				world.spawnParticle(Particle.SOUL_FIRE_FLAME, new Location(world, position.x() + x, position.y() + 0.55, position.z() + z), 1, 0, 0.01, 0, 0);
			}
		}
	}

	void close() {
		// Reverts every placed light block, then empties each loaded chunk's record so nothing is
		// reverted again on the next load.
		for (var entry : Map.copyOf(lights).entrySet()) restore(entry.getKey(), entry.getValue());
		for (ChunkPosition chunk : loaded) {
			World world = server.getWorld(chunk.world());
			if (world != null && world.isChunkLoaded(chunk.x(), chunk.z()))
				records.lights(world.getChunkAt(chunk.x(), chunk.z()), Map.of());
		}
		loaded.clear(); sources.clear(); sourceIndex.clear(); candles.clear(); candleDrops.clear(); lights.clear();
		contributions.clear(); footprints.clear(); dirty.clear(); scans.clear();
	}
}
