/*
 * Makes soul candles as ordinary candle items that carry an aqua display name and a byte 1 under
 * the given key, and recognises them by that byte alone.
 */
package io.github.quadetec.betterlanterns;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

final class SoulItems {

	private final NamespacedKey key;

	SoulItems(NamespacedKey key) {
		this.key = key;
	}

	ItemStack candle(int amount) {
		ItemStack item = new ItemStack(Material.CANDLE, amount);
		item.editMeta(meta -> {
			meta.displayName(Component.text("Soul Candle", NamedTextColor.AQUA));
			meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
		});
		return item;
	}

	/**
	 * The name is not checked, so a renamed soul candle still counts. A null item, a non-candle,
	 * or a missing tag (read as null, which fails the equals) gives false.
	 */
	boolean isSoul(ItemStack item) {
		return item != null && item.getType() == Material.CANDLE
				&& Byte.valueOf((byte) 1).equals(item.getPersistentDataContainer().get(key, PersistentDataType.BYTE));
	}
}
