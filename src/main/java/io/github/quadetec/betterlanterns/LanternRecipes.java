/*
 * Replaces the lantern and soul lantern recipes with plugin recipes and puts the originals back on
 * close. The constructor saves each original, removes it, then registers a soul-candle recipe and
 * two lantern recipes under plugin keys. If any of them cannot be added, it closes and throws. close
 * removes the plugin keys and re-adds the saved recipes.
 */
package io.github.quadetec.betterlanterns;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;

final class LanternRecipes {

	private final Server server;
	/**
	 * The order is lantern, soul candle, soul lantern; the constructor reads them by index, so the
	 * order matters.
	 */
	private final List<NamespacedKey> keys;
	private final List<NamespacedKey> vanillaKeys = List.of(NamespacedKey.minecraft("lantern"),
			NamespacedKey.minecraft("soul_lantern"));
	private final Map<NamespacedKey, Recipe> originals = new HashMap<>();

	LanternRecipes(Plugin plugin, SoulItems items) {
		this.server = plugin.getServer();
		this.keys = List.of(new NamespacedKey(plugin, "lantern"), new NamespacedKey(plugin, "soul_candle"),
				new NamespacedKey(plugin, "soul_lantern"));
		for (NamespacedKey key : vanillaKeys) {
			Recipe original = server.getRecipe(key);
			if (original != null)
				originals.put(key, original);
			server.removeRecipe(key);
		}

		ShapedRecipe soulCandle = new ShapedRecipe(keys.get(1), items.candle(4));
		soulCandle.shape(" C ", "CCC", " S ");
		soulCandle.setIngredient('S', Material.SOUL_SAND);
		// ExactChoice compares item meta too, so only undecorated candles fit, not a soul candle
		// with its name and tag. Four plain candles and one soul sand give four soul candles.
		soulCandle.setIngredient('C', new RecipeChoice.ExactChoice(new ItemStack(Material.CANDLE)));
		add(soulCandle);

		add(lantern(keys.get(0), Material.LANTERN, new ItemStack(Material.CANDLE)));
		// The soul lantern needs a soul candle built by items.candle, while the plain lantern
		// above needs an undecorated candle.
		add(lantern(keys.get(2), Material.SOUL_LANTERN, items.candle(1)));
	}

	private ShapedRecipe lantern(NamespacedKey key, Material result, ItemStack candle) {
		ShapedRecipe recipe = new ShapedRecipe(key, new ItemStack(result));
		recipe.shape("GCG", "IPI", "III");
		recipe.setIngredient('G', Material.GOLD_NUGGET);
		recipe.setIngredient('C', new RecipeChoice.ExactChoice(candle));
		recipe.setIngredient('I', Material.IRON_NUGGET);
		recipe.setIngredient('P', Material.GLASS_PANE);
		return recipe;
	}

	private void add(ShapedRecipe recipe) {
		if (!server.addRecipe(recipe)) {
			// The plugin never gets this object to close, so the originals go back before the throw.
			close();
			throw new IllegalStateException("Could not register " + recipe.getKey());
		}
	}

	List<NamespacedKey> keys() {
		return keys;
	}

	void close() {
		keys.forEach(server::removeRecipe);
		originals.forEach((key, recipe) -> {
			// An original is re-added only if nothing holds its key by then; a failed add throws.
			if (server.getRecipe(key) == null && !server.addRecipe(recipe))
				throw new IllegalStateException("Could not restore recipe " + key);
		});
	}
}
