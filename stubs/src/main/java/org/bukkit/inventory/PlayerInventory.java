/* Stand-in for the Paper API: the items in a player's two hands. */
package org.bukkit.inventory;

public final class PlayerInventory {
    private ItemStack mainHand, offHand;

    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
}
