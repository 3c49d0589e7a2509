// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
