/*
 * Stand-in for a Paper server's start: one world with its spawn chunks loaded, the plug-in jar
 * given as the argument loaded from its plugin.yml in its own class loader and enabled, then 20
 * ticks a second. Console lines are answered between ticks: "help <topic>" prints the topic as
 * the console sees it; "stop", or the end of input, disables the plug-in and ends.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        World world = server.createWorld();
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) world.loadChunk(x, z);
        var loader = new URLClassLoader(new URL[] {Path.of(args[0]).toUri().toURL()}, Launcher.class.getClassLoader());
        Plugin plugin = server.getPluginManager().loadPlugin(loader);
        server.getPluginManager().enablePlugin(plugin);
        System.out.println(plugin.getName() + " " + plugin.getPluginMeta().getVersion() + " enabled; type help <topic> or stop");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (var input = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = input.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // The end of input stops the server all the same.
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        while (true) {
            long start = System.nanoTime();
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.isBlank()) continue;
                if (line.strip().equals("stop")) {
                    server.getPluginManager().disablePlugin(plugin);
                    System.out.println(plugin.getName() + " disabled");
                    return;
                }
                server.dispatchCommand(server.getConsoleSender(), line);
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
    }
}
