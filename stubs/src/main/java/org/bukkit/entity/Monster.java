/* Stand-in for the Paper API: a hostile creature. */
package org.bukkit.entity;

import org.bukkit.Location;

public final class Monster extends LivingEntity implements Enemy {
    public Monster(Location location) {
        super(location);
    }
}
