/* Stand-in for the Paper API: what a plug-in's plugin.yml says about it. */
package io.papermc.paper.plugin.configuration;

public final class PluginMeta {
    private final String name, version, description;

    public PluginMeta(String name, String version, String description) {
        this.name = name;
        this.version = version;
        this.description = description;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getDescription() { return description; }
}
