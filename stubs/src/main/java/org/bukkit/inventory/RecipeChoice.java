/* Stand-in for the Paper API: what a recipe slot accepts, a material or an exact item. */
package org.bukkit.inventory;

import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack> {
    record MaterialChoice(Material material) implements RecipeChoice {
        @Override public boolean test(ItemStack item) { return item.getType() == material; }
    }

    /** Accepts items similar to the given one: same type and meta, any amount. */
    record ExactChoice(ItemStack item) implements RecipeChoice {
        @Override public boolean test(ItemStack other) { return item.isSimilar(other); }
    }
}
