// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.command;

/** The server console: it holds every permission, and what it receives is printed as [console]. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        System.out.println("[console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) { return true; }
}
