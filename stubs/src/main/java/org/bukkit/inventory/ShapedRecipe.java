/* Stand-in for the Paper API: a crafting recipe of up to 3 rows of symbols, each standing for a choice. */
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public final class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private final Map<Character, RecipeChoice> choices = new HashMap<>();
    private String[] shape = {};

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result;
    }

    @Override public NamespacedKey getKey() { return key; }
    @Override public ItemStack getResult() { return result; }
    public String[] getShape() { return shape.clone(); }
    public Map<Character, RecipeChoice> getChoiceMap() { return Map.copyOf(choices); }

    public ShapedRecipe shape(String... rows) {
        // Rows go unchecked here; Paper rejects more than three.
        shape = rows.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        return setIngredient(symbol, new RecipeChoice.MaterialChoice(material));
    }

    /**
     * Paper rejects a symbol absent from the shape; this stub stores any.
     */
    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
        choices.put(symbol, choice);
        return this;
    }
}
