/*
 * Stand-in for the Paper API: a stack of one material with an amount, its meta (display name and
 * persistent data) and the damage it took. Two stacks are similar when type and meta match.
 */
package org.bukkit.inventory;

import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public final class ItemStack {
    private final Material type;
    private final ItemMeta meta = new ItemMeta();
    private int amount, damage;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public short getDurability() { return (short) damage; }
    public ItemMeta getItemMeta() { return meta; }
    public PersistentDataContainer getPersistentDataContainer() { return meta.getPersistentDataContainer(); }

    public boolean editMeta(Consumer<? super ItemMeta> editor) {
        editor.accept(meta);
        return true;
    }

    public ItemStack subtract(int amount) {
        this.amount -= amount;
        return this;
    }

    public ItemStack damage(int amount, LivingEntity entity) {
        damage += amount;
        return this;
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.equals(other.meta);
    }
}
