/* Stand-in for the Paper API: whether a ray trace meets fluids. */
package org.bukkit;

public enum FluidCollisionMode { NEVER }
