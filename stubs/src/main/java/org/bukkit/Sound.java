/* Stand-in for the Paper API: the sounds the plug-in plays. */
package org.bukkit;

public enum Sound { ITEM_FLINTANDSTEEL_USE, BLOCK_CANDLE_EXTINGUISH }
