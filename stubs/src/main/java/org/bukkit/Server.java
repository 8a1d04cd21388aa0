/*
 * Stand-in for the Paper API and server: the host that the plug-in runs in. It holds the plugin
 * manager, scheduler, worlds, online players, recipes (the vanilla lantern and soul lantern ones
 * from the start) and help map, ticks the scheduler, lets players join, matches 3x3 crafting grids
 * against the shaped recipes and answers the help command.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Server {
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final HelpMap helpMap = new HelpMap();
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public void sendMessage(String message) { System.out.println(message); }
    };

    public Server() {
        vanillaLantern("lantern", Material.LANTERN, Material.TORCH);
        vanillaLantern("soul_lantern", Material.SOUL_LANTERN, Material.SOUL_TORCH);
    }

    private void vanillaLantern(String key, Material result, Material torch) {
        ShapedRecipe recipe = new ShapedRecipe(NamespacedKey.minecraft(key), new ItemStack(result));
        recipe.shape("NNN", "NTN", "NNN");
        recipe.setIngredient('N', Material.IRON_NUGGET);
        recipe.setIngredient('T', torch);
        addRecipe(recipe);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public HelpMap getHelpMap() { return helpMap; }
    public CommandSender getConsoleSender() { return console; }
    public List<World> getWorlds() { return List.copyOf(worlds); }
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players); }

    public World getWorld(UUID uid) {
        return worlds.stream().filter(world -> world.getUID().equals(uid)).findFirst().orElse(null);
    }

    public World createWorld() {
        World world = new World(this);
        worlds.add(world);
        return world;
    }

    /** A player joins at the given spot: online from now on, then PlayerJoinEvent. */
    public Player join(Location location) {
        Player player = new Player(this, location);
        players.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void tick() {
        scheduler.tick();
    }

    public BlockData createBlockData(Material material) {
        return material.createBlockData();
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    /** Refuses a key that is taken. */
    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(recipe.getKey(), recipe) == null;
    }

    /** The shaped recipe whose shape, from the grid's top left corner, fits the 3x3 matrix, or null. */
    public Recipe getCraftingRecipe(ItemStack[] matrix, World world) {
        return recipes.values().stream().filter(recipe -> recipe instanceof ShapedRecipe shaped && fits(shaped, matrix))
                .findFirst().orElse(null);
    }

    private static boolean fits(ShapedRecipe recipe, ItemStack[] matrix) {
        String[] shape = recipe.getShape();
        for (int slot = 0; slot < 9; slot++) {
            int row = slot / 3, column = slot % 3;
            char symbol = row < shape.length && column < shape[row].length() ? shape[row].charAt(column) : ' ';
            RecipeChoice choice = recipe.getChoiceMap().get(symbol);
            boolean empty = matrix[slot] == null || matrix[slot].getType().isAir();
            if (choice == null ? !empty : empty || !choice.test(matrix[slot])) return false;
        }
        return true;
    }

    /** Answers "help <topic>" with the topic's full text as the sender sees it. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.strip().split("\\s+", 2);
        if (!words[0].equalsIgnoreCase("help") || words.length < 2) {
            sender.sendMessage("Unknown command. Try help <topic>.");
            return false;
        }
        HelpTopic topic = helpMap.getHelpTopic(words[1]);
        if (topic == null || !topic.canSee(sender)) sender.sendMessage("No help for " + words[1]);
        else sender.sendMessage(topic.getFullText(sender));
        return true;
    }
}
