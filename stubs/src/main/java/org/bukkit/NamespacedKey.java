/* Stand-in for the Paper API: a namespaced key, equal by value; a plug-in's namespace is its lower-cased name. */
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    @Override public String toString() {
        return namespace + ":" + key;
    }
}
