/* Stand-in for the Paper API: a recipe under a key, giving a result. */
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public interface Recipe {
    NamespacedKey getKey();

    ItemStack getResult();
}
