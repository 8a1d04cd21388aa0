/* Stand-in for the Paper API: a candle block of 1 to 4 candles, lit or not, maybe waterlogged. */
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Candle extends BlockData {
    private int candles = 1;
    private boolean lit, waterlogged;

    public Candle() {
        super(Material.CANDLE);
    }

    public int getCandles() { return candles; }
    public void setCandles(int candles) { this.candles = candles; }
    public boolean isLit() { return lit; }
    public void setLit(boolean lit) { this.lit = lit; }
    public boolean isWaterlogged() { return waterlogged; }
    public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }
}
