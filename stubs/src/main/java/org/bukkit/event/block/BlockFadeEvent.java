/* Stand-in for the Paper API: fired before the block changes. */
package org.bukkit.event.block;

import org.bukkit.block.Block;

public final class BlockFadeEvent extends BlockEvent {
    public BlockFadeEvent(Block block) {
        super(block);
    }
}
