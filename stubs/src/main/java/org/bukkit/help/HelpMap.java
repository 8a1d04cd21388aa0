/* Stand-in for the Paper API: the help topics by name, ignoring case. */
package org.bukkit.help;

import java.util.Map;
import java.util.TreeMap;

public final class HelpMap {
    private final Map<String, HelpTopic> topics = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void addTopic(HelpTopic topic) {
        topics.put(topic.getName(), topic);
    }

    public HelpTopic getHelpTopic(String name) {
        return topics.get(name);
    }
}
