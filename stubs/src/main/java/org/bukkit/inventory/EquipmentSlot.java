/* Stand-in for the Paper API: the hand a player clicked with. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
