/* Stand-in for the Paper API: an item entity appears in the world. */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public final class ItemSpawnEvent extends Event implements Cancellable {
    private final Item item;
    private boolean cancelled;

    public ItemSpawnEvent(Item item) {
        this.item = item;
    }

    public Item getEntity() { return item; }
    public Location getLocation() { return item.getLocation(); }
    @Override public boolean isCancelled() { return cancelled; }
    /**
     * Only a flag here; the stub's dropItem ignores it, unlike Paper, which then spawns nothing.
     */
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
