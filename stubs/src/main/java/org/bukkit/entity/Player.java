/*
 * Stand-in for the Paper API and server: an online player who sneaks or not, has a game mode and
 * an inventory, keeps the messages sent to them (strings and components) and the recipes they
 * discovered; an operator has every permission.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public final class Player extends LivingEntity implements CommandSender {
    private final Server server;
    private final UUID uid = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<NamespacedKey> recipes = new HashSet<>();
    public final List<Object> messages = new ArrayList<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking, op;

    public Player(Server server, Location location) {
        super(location);
        this.server = server;
    }

    public UUID getUniqueId() { return uid; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return server.getOnlinePlayers().contains(this); }

    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { messages.add(message); }
    public void sendMessage(Component message) { messages.add(message); }

    public int discoverRecipes(Collection<NamespacedKey> keys) {
        return (int) keys.stream().filter(recipes::add).count();
    }

    public boolean hasDiscoveredRecipe(NamespacedKey key) {
        return recipes.contains(key);
    }
}
