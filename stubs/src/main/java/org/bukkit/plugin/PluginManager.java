/*
 * Stand-in for the Paper API and server: loads a plug-in from the plugin.yml that its class loader
 * finds, enables and disables it, and fires events to the @EventHandler methods of registered
 * listeners from LOWEST to MONITOR, skipping ignoreCancelled handlers once the event is cancelled.
 */
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {}

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public Plugin loadPlugin(ClassLoader loader) {
        try (InputStream input = loader.getResourceAsStream("plugin.yml")) {
            if (input == null) throw new IllegalStateException("No plugin.yml");
            Map<String, Object> yml = new Yaml().load(input);
            var plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getConstructor().newInstance();
            plugin.init(server, new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
                    (String) yml.get("description")));
            return plugin;
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not load the plug-in", exception);
        }
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /** Disables the plug-in, then drops its listeners and tasks. */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler.plugin == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    /**
     * Unlike Paper, no error is raised when the plug-in is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Paper also finds private ones the class declares.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values())
            for (Handler handler : List.copyOf(handlers)) {
                if (handler.annotation.priority() != priority || !handler.method.getParameterTypes()[0].isInstance(event)
                        || handler.annotation.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled())
                    continue;
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException exception) {
                    // Paper logs a failing handler and goes on with the rest; this stub rethrows
                    // and stops dispatch.
                    throw exception.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
    }
}
