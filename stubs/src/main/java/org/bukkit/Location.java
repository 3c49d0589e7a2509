// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit;

/** Where a player stands; the stand-in keeps only the world. */
public class Location {
    private final World world;

    public Location(World world) { this.world = world; }

    public World getWorld() { return world; }
}
