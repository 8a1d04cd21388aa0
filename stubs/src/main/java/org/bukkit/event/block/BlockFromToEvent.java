/* Stand-in for the Paper API: a fluid flows from one block into another. */
package org.bukkit.event.block;

import org.bukkit.block.Block;

public final class BlockFromToEvent extends BlockEvent {
    private final Block toBlock;

    public BlockFromToEvent(Block block, Block toBlock) {
        super(block);
        this.toBlock = toBlock;
    }

    public Block getToBlock() { return toBlock; }
}
