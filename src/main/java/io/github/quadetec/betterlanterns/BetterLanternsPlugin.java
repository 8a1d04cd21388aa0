/*
 * Sets up the lantern feature when the server enables the plugin and tears it down on disable. It
 * builds the item and chunk-record helpers under this plugin's keys, creates the engine, registers
 * the listeners and then ticks the engine once per server tick. Recipes are unlocked for players
 * already online at enable time, and later for each player who joins.
 */
package io.github.quadetec.betterlanterns;

import org.bukkit.NamespacedKey;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BetterLanternsPlugin extends JavaPlugin implements Listener {
    private LanternEngine engine;
    private LanternRecipes recipes;

    @Override public void onEnable() {
        var items = new SoulItems(new NamespacedKey(this, "soul_candle"));
        var records = new ChunkRecords(new NamespacedKey(this, "managed_lights"),
                new NamespacedKey(this, "soul_candles"));
        engine = new LanternEngine(getServer(), records);
        recipes = new LanternRecipes(this, items);
        getServer().getPluginManager().registerEvents(this, this);
        // LanternEvents receives a callback that hands its tasks to the scheduler, so that work
        // runs on the main thread on a later tick rather than inside the event.
        getServer().getPluginManager().registerEvents(new LanternEvents(engine, items,
                task -> getServer().getScheduler().runTask(this, task)), this);
        // Chunks that were already loaded before enable get no load event, so they are fed to the
        // engine here.
        getServer().getWorlds().forEach(world -> { for (var chunk : world.getLoadedChunks())
            engine.load(chunk); });
        // Starts after one tick and repeats every tick.
        getServer().getScheduler().runTaskTimer(this, engine::tick, 1, 1);
        getServer().getOnlinePlayers().forEach(player -> player.discoverRecipes(recipes.keys()));
        HelpGuide.register(this, "betterlanterns");
    }

    @EventHandler public void join(PlayerJoinEvent event) {
        event.getPlayer().discoverRecipes(recipes.keys());
    }

    @Override public void onDisable() {
        // Both fields stay null if onEnable failed before assigning them, so each close is
        // guarded.
        if (engine != null) engine.close();
        if (recipes != null) recipes.close();
    }
}
