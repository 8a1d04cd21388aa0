/* Stand-in for the Paper API: an invisible light block of level 0 to 15, maybe waterlogged. */
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Light extends BlockData {
    private int level = 15;
    private boolean waterlogged;

    public Light() {
        super(Material.LIGHT);
    }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public boolean isWaterlogged() { return waterlogged; }
    public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }
}
