/*
 * Stores each chunk's lantern state as newline-separated text rows in the chunk's persistent data
 * container, one row per block. Lights and soul candles are kept under two separate keys. Reads
 * turn the chunk-relative x/z back into world Positions and throw IllegalStateException on any
 * malformed row instead of skipping it. Writes accept a map that may span many chunks, keep only
 * the entries inside the given chunk, and remove the key when nothing is left.
 */
package io.github.quadetec.betterlanterns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;

final class ChunkRecords {
    /**
     * A row is "x,y,z,MATERIAL,level". Reads only accept an air material and a level from 1 to 15.
     */
    record SavedLight(Material original, int level) {}
    record CandleState(boolean lit) {}

    private final NamespacedKey lightsKey;
    private final NamespacedKey candlesKey;

    ChunkRecords(NamespacedKey lightsKey, NamespacedKey candlesKey) {
        this.lightsKey = lightsKey;
        this.candlesKey = candlesKey;
    }

    /**
     * For example, "3,64,12,AIR,15" in chunk (0,0) maps block (3,64,12) to SavedLight(AIR, 15). An
     * unknown material name or a non-numeric field also throws, through Material.valueOf or
     * Integer.parseInt.
     */
    Map<Position, SavedLight> lights(Chunk chunk) {
        var result = new HashMap<Position, SavedLight>();
        for (String row : rows(chunk, lightsKey)) {
            var parts = row.split(",");
            if (parts.length != 5) throw new IllegalStateException("Invalid saved light in " + chunk);
            var original = Material.valueOf(parts[3]);
            int level = Integer.parseInt(parts[4]);
            if (!original.isAir() || level < 1 || level > 15)
                throw new IllegalStateException("Invalid saved light state.");
            result.put(position(chunk, parts), new SavedLight(original, level));
        }
        return result;
    }

    Map<Position, CandleState> candles(Chunk chunk) {
        var result = new HashMap<Position, CandleState>();
        for (String row : rows(chunk, candlesKey)) {
            var parts = row.split(",");
            // Only the exact strings "true" and "false" pass, because Boolean.parseBoolean would
            // quietly read any other text as false.
            if (parts.length != 4 || !parts[3].equals("true") && !parts[3].equals("false"))
                throw new IllegalStateException("Invalid saved soul candle in " + chunk);
            result.put(position(chunk, parts), new CandleState(Boolean.parseBoolean(parts[3])));
        }
        return result;
    }

    /**
     * Rows are sorted, so the same set of entries always produces the same stored string whatever
     * the map's iteration order.
     */
    void lights(Chunk chunk, Map<Position, SavedLight> lights) {
        write(chunk, lightsKey, lights.entrySet().stream()
                .filter(entry -> entry.getKey().chunk().equals(ChunkPosition.of(chunk)))
                .map(entry -> coordinates(entry.getKey()) + "," + entry.getValue().original().name()
                        + "," + entry.getValue().level()).sorted().toList());
    }

    void candles(Chunk chunk, Map<Position, CandleState> candles) {
        write(chunk, candlesKey, candles.entrySet().stream()
                .filter(entry -> entry.getKey().chunk().equals(ChunkPosition.of(chunk)))
                .map(entry -> coordinates(entry.getKey()) + "," + entry.getValue().lit()).sorted().toList());
    }

    private static Position position(Chunk chunk, String[] parts) {
        int x = Integer.parseInt(parts[0]);
        int y = Integer.parseInt(parts[1]);
        int z = Integer.parseInt(parts[2]);
        // x and z must be offsets within a 16-block chunk. y must be at least the world's minimum
        // height and below its maximum.
        if (x < 0 || x > 15 || z < 0 || z > 15 || y < chunk.getWorld().getMinHeight()
                || y >= chunk.getWorld().getMaxHeight()) throw new IllegalStateException("Saved position outside chunk.");
        // The shifted chunk coordinate has zero low bits, so OR acts as addition. Chunk x -2 with
        // offset 5 gives -32|5 = -27. coordinates() reverses this, since -27 & 15 = 5.
        return new Position(chunk.getWorld().getUID(), chunk.getX() << 4 | x, y, chunk.getZ() << 4 | z);
    }

    private static String coordinates(Position position) {
        return (position.x() & 15) + "," + position.y() + "," + (position.z() & 15);
    }

    private static String[] rows(Chunk chunk, NamespacedKey key) {
        var data = chunk.getPersistentDataContainer().get(key, PersistentDataType.STRING);
        // A missing or empty value yields no rows, so the read methods return empty maps.
        return data == null || data.isEmpty() ? new String[0] : data.split("\n");
    }

    private static void write(Chunk chunk, NamespacedKey key, List<String> rows) {
        // An empty row list removes the key rather than storing an empty string, so chunks with no
        // records carry no data.
        if (rows.isEmpty()) chunk.getPersistentDataContainer().remove(key);
        else chunk.getPersistentDataContainer().set(key, PersistentDataType.STRING, String.join("\n", rows));
    }
}
