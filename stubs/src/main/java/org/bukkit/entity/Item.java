/* Stand-in for the Paper API: an item entity lying in the world. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public final class Item {
    private final Location location;
    private ItemStack stack;

    public Item(Location location, ItemStack stack) {
        this.location = location.clone();
        this.stack = stack;
    }

    public Location getLocation() { return location.clone(); }
    public ItemStack getItemStack() { return stack; }
    public void setItemStack(ItemStack stack) { this.stack = stack; }
}
