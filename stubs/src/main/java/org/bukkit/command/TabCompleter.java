// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
