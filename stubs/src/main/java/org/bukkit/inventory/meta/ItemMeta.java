/* Stand-in for the Paper API: an item's display name and persistent data, equal by value. */
package org.bukkit.inventory.meta;

import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public final class ItemMeta {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Component displayName;

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public boolean equals(Object other) {
        // Compares only display name and data; Paper's item meta also compares lore and
        // enchantments.
        return other instanceof ItemMeta meta && Objects.equals(displayName, meta.displayName) && data.equals(meta.data);
    }

    @Override public int hashCode() {
        return Objects.hash(displayName, data);
    }
}
