/*
 * Supplies the plugin's entry in the server help map, using text read once from help.txt in the
 * jar with & color codes translated. Per sender, each [admin:perm]...[/admin] block is kept only
 * if the sender holds that permission. Players then get a clickable links message on a later tick,
 * while other senders get the same links appended as plain colored text. Instances are created
 * only through register, which loads the text and adds the topic.
 */
package io.github.quadetec.betterlanterns;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.Plugin;

/// The plugin's in-game help topic, read from the bundled help.txt.
final class HelpGuide extends HelpTopic {
    /**
     * Base address for both the guide link and the issue link.
     */
    static final String REPOSITORY = "https://code.example/papermc-plugins";

    /// Sections shown only to senders holding the permission named in the tag.
    private static final Pattern ADMIN_BLOCK =
            Pattern.compile("(?s)\\[admin:([^\\]]+)]\\R?(.*?)\\[/admin]\\R?");

    private final Plugin plugin;
    private final String guideUrl;
    private final String text;

    /**
     * name, shortText and fullText are HelpTopic fields. fullText keeps the unfiltered text,
     * because per-sender filtering happens in getFullText. A plugin with no description gets an
     * empty short text.
     */
    private HelpGuide(Plugin plugin, String sourcePath, String text) {
        this.plugin = plugin;
        this.guideUrl = REPOSITORY + "/tree/main/" + sourcePath;
        this.text = text;
        name = plugin.getName();
        shortText = Objects.requireNonNullElse(plugin.getPluginMeta().getDescription(), "");
        fullText = text;
    }

    /// Registers the guide in the server's help map.
    static HelpGuide register(Plugin plugin, String sourcePath) {
        var guide = new HelpGuide(plugin, sourcePath, load(plugin));
        plugin.getServer().getHelpMap().addTopic(guide);
        return guide;
    }

    private static String load(Plugin plugin) {
        // getResource gives null when the file is absent. CRLF is turned into LF and outer
        // whitespace is stripped before & codes become section-sign color codes.
        try (InputStream input = plugin.getResource("help.txt")) {
            if (input == null) throw new IllegalStateException("Missing help.txt in plugin jar");
            var raw = new String(input.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("\r\n", "\n").strip();
            return ChatColor.translateAlternateColorCodes('&', raw);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read help.txt", exception);
        }
    }

    String guideUrl() { return guideUrl; }

    @Override public boolean canSee(CommandSender sender) {
        // amendedPermission is inherited from HelpTopic. Null means every sender can see the
        // topic.
        return amendedPermission == null || sender.hasPermission(amendedPermission);
    }

    @Override public String getFullText(CommandSender sender) {
        var text = textFor(sender);
        if (sender instanceof Player player) {
            // Scheduling throws for a disabled plugin, so the links are skipped in that case. The
            // online check covers a player who leaves before the task runs.
            if (plugin.isEnabled()) plugin.getServer().getScheduler().runTask(plugin, () -> {
                if (player.isOnline()) player.sendMessage(links());
            });
            return text;
        }
        // Console and other non-player senders cannot click, so they get the addresses as text.
        return text + "\n" + ChatColor.GOLD + "Full guide: " + ChatColor.WHITE + guideUrl
                + "\n" + ChatColor.GOLD + "Report an issue: " + ChatColor.WHITE + REPOSITORY + "/issues";
    }

    /**
     * Each tag and one trailing line break are consumed. "Intro\n[admin:p]\nSecret\n[/admin]\nEnd"
     * becomes "Intro\nSecret\nEnd" with permission p and "Intro\nEnd" without it. quoteReplacement
     * keeps any $ or \ in the body literal.
     */
    String textFor(CommandSender sender) {
        var matcher = ADMIN_BLOCK.matcher(text);
        var result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, sender.hasPermission(matcher.group(1).strip())
                    ? Matcher.quoteReplacement(matcher.group(2)) : "");
        }
        matcher.appendTail(result);
        return result.toString().strip();
    }

    /**
     * Gold "Name: " prefix followed by the two links, separated by a space.
     */
    Component links() {
        return Component.text(plugin.getName() + ": ", NamedTextColor.GOLD)
                .append(link("[Full guide on GitHub]", guideUrl, NamedTextColor.AQUA))
                .append(Component.text(" "))
                .append(link("[Report an issue]", REPOSITORY + "/issues", NamedTextColor.YELLOW));
    }

    /**
     * Underlined label. Clicking opens the address and hovering shows it.
     */
    private static Component link(String label, String url, NamedTextColor color) {
        return Component.text(label, color).decorate(TextDecoration.UNDERLINED)
                .clickEvent(ClickEvent.openUrl(url)).hoverEvent(Component.text(url));
    }
}
