/* Stand-in for the Paper API: the items in a player's two hands. */
package org.bukkit.inventory;

public final class PlayerInventory {
    private ItemStack mainHand, offHand;

    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
}
