/* Stand-in for the Paper API: a copy of a block's data at one moment. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class BlockState {
    private final BlockData data;

    public BlockState(BlockData data) {
        this.data = data.clone();
    }

    public Material getType() { return data.getMaterial(); }
    public BlockData getBlockData() { return data.clone(); }
}
