/* Stand-in for the Paper API: the base of every event the host fires. */
package org.bukkit.event;

public abstract class Event {
    public enum Result { DENY, DEFAULT, ALLOW }
}
