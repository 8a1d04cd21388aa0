/* Stand-in for the Paper API: fired before the block changes. */
package org.bukkit.event.block;

import org.bukkit.block.Block;

public final class BlockBreakEvent extends BlockEvent {
    public BlockBreakEvent(Block block) {
        super(block);
    }
}
