/* Stand-in for the Paper API: whoever sends a command, with permissions. */
package org.bukkit.command;

public interface CommandSender {
    boolean hasPermission(String permission);

    void sendMessage(String message);
}
