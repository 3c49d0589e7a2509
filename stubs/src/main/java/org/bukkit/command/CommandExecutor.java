// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
