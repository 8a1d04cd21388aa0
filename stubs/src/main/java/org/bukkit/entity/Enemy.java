/* Stand-in for the Paper API: marks hostile creatures. */
package org.bukkit.entity;

public interface Enemy {}
