/* Stand-in for the Paper API: a creature at a location; getLocation hands out a copy. */
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity {
    private final Location location;

    public LivingEntity(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }
}
