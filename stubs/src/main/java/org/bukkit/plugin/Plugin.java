/* Stand-in for the Paper API: a plug-in as the server and the API see it. */
package org.bukkit.plugin;

import java.io.InputStream;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    String getName();

    PluginMeta getPluginMeta();

    InputStream getResource(String name);

    boolean isEnabled();
}
