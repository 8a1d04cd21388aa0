/*
 * Stand-in for the Paper API: fired after a player's placement has changed the block; the host
 * puts the replaced state back when the event is cancelled.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class BlockPlaceEvent extends BlockEvent {
    private final BlockState replacedState;
    private final Player player;
    private final ItemStack itemInHand;
    private final boolean canBuild;

    public BlockPlaceEvent(Block placed, BlockState replacedState, Player player, ItemStack itemInHand, boolean canBuild) {
        super(placed);
        this.replacedState = replacedState;
        this.player = player;
        this.itemInHand = itemInHand;
        this.canBuild = canBuild;
    }

    public Block getBlockPlaced() { return getBlock(); }
    public BlockState getBlockReplacedState() { return replacedState; }
    public Player getPlayer() { return player; }
    public ItemStack getItemInHand() { return itemInHand; }
    public boolean canBuild() { return canBuild; }
}
