// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit;

/** Where a player stands, which the stand-in does not track. */
public class Location {
}
