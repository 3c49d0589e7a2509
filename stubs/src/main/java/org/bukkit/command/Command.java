// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.command;

public abstract class Command {
}
