/* Stand-in for the Paper API: the materials the plug-in, the vanilla lantern recipes and the tests use. */
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Candle;
import org.bukkit.block.data.type.Light;

public enum Material {
    AIR, STONE, WATER, LIGHT, CANDLE, CAKE, LANTERN, SOUL_LANTERN, TORCH, SOUL_TORCH, SOUL_SAND,
    FLINT_AND_STEEL, FIRE_CHARGE, GOLD_NUGGET, IRON_NUGGET, GLASS_PANE;

    public boolean isAir() {
        return this == AIR;
    }

    public BlockData createBlockData() {
        return this == CANDLE ? new Candle() : this == LIGHT ? new Light() : new BlockData(this);
    }
}
