/* Stand-in for the Paper API: one topic of the help command. */
package org.bukkit.help;

import org.bukkit.command.CommandSender;

public abstract class HelpTopic {
    protected String name = "", shortText = "", fullText = "";
    protected String amendedPermission;

    public String getName() { return name; }
    public String getFullText(CommandSender sender) { return fullText; }

    public abstract boolean canSee(CommandSender sender);
}
