/* Stand-in for the Paper API: a player's game mode. */
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE }
