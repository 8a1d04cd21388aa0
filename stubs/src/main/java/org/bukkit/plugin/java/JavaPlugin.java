/* Stand-in for the Paper API: the base of a plug-in's main class; the host sets its server and meta. */
package org.bukkit.plugin.java;

import java.io.InputStream;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private boolean enabled;

    public final void init(Server server, PluginMeta meta) {
        this.server = server;
        this.meta = meta;
    }

    public void onEnable() {}

    public void onDisable() {}

    @Override public final Server getServer() { return server; }
    @Override public final String getName() { return meta.getName(); }
    @Override public final PluginMeta getPluginMeta() { return meta; }
    @Override public final boolean isEnabled() { return enabled; }

    /** Reads a file packed with the plug-in, or null when there is none. */
    @Override public final InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    /** Enabled before onEnable runs, so that it may schedule tasks; disabled before onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }
}
