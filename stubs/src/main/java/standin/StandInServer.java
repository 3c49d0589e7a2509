// Stand-in for the Bukkit/Paper server (not a Minecraft server): loads the plugins in plugins/ through their
// plugin.yml, and plays the host's part from console lines read on standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<World> worlds = List.of(new World("world"));
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    /** Usage, in a folder that holds plugins/: java -jar server-standin-1.0.jar [--placeholderapi] */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8) {
            @Override
            public void println(String line) {
                super.println(line.replaceAll("§.", ""));
            }
        });
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        if (Arrays.asList(args).contains("--placeholderapi")) {
            server.pluginManager.addPlugin(new Plugin() {
                @Override
                public String getName() { return "PlaceholderAPI"; }

                @Override
                public boolean isEnabled() { return true; }
            });
        }
        server.loadPlugins(new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                if (!line.isBlank()) server.handleConsoleLine(line);
                server.scheduler.runTicksUntilIdle();
            } catch (RuntimeException e) {
                System.out.println("[Server] SEVERE " + line + ": " + e);
                e.printStackTrace();
            }
        }
        for (Plugin plugin : server.pluginManager.getPlugins()) {
            if (plugin instanceof JavaPlugin javaPlugin) javaPlugin.setEnabled(false);
        }
        System.exit(0);
    }

    private void loadPlugins(File folder) throws Exception {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Plugins load in file-name order and each is enabled right after loading, where Bukkit
        // orders them by their declared dependencies and loads all before enabling any.
        Arrays.sort(jars);
        for (File jar : jars) {
            PluginDescriptionFile description;
            try (JarFile jarFile = new JarFile(jar)) {
                description = new PluginDescriptionFile(jarFile.getInputStream(jarFile.getEntry("plugin.yml")));
            }
            ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, description.getName()));
            for (String command : description.getCommands().keySet()) {
                // Only the lower-case name is registered, with no aliases or plugin-prefixed
                // label, and a later plugin declaring the same name replaces the earlier entry;
                // Bukkit keeps the first.
                commands.put(command.toLowerCase(), new PluginCommand());
            }
            pluginManager.addPlugin(plugin);
            plugin.setEnabled(true);
        }
    }

    private void handleConsoleLine(String line) {
        String[] words = line.split(" ", 3);
        Player player = words.length > 1 ? getPlayer(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                Player joined = new Player(words[1], words.length > 2 && words[2].equals("op"), worlds.get(0));
                players.put(joined.getName().toLowerCase(), joined);
            }
            case "tab" -> tabComplete(words[1].equals("console") ? console : player, words.length > 2 ? words[2] : "");
            case "quit", "chat", "click", "drag", "close" -> {
                if (player == null) {
                    console.sendMessage("No player named " + (words.length > 1 ? words[1] : ""));
                    return;
                }
                playerLine(player, words[0], words.length > 2 ? words[2] : "");
            }
            default -> dispatchCommand(console, line.startsWith("/") ? line.substring(1) : line);
        }
    }

    private void playerLine(Player player, String action, String rest) {
        switch (action) {
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.setOnline(false);
                players.remove(player.getName().toLowerCase());
            }
            case "chat" -> {
                if (rest.startsWith("/")) {
                    dispatchCommand(player, rest.substring(1));
                    return;
                }
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, rest);
                pluginManager.callEvent(chat);
                // The broadcast uses the typed text and reaches every player; Bukkit instead sends
                // the event's message, as formatted, to the event's recipients.
                if (!chat.isCancelled()) broadcastMessage("<" + player.getName() + "> " + rest);
            }
            case "close" -> player.closeInventory();
            default -> {
                InventoryView view = player.getOpenInventory();
                if (view == null) {
                    player.sendMessage("has no inventory open");
                    return;
                }
                int slot = Integer.parseInt(rest.trim());
                InventoryInteractEvent event;
                if (action.equals("drag")) {
                    event = new InventoryDragEvent(view);
                } else {
                    Inventory top = view.getTopInventory();
                    Inventory bottom = view.getBottomInventory();
                    // Raw slots past the top map straight onto the bottom inventory, so raw 30
                    // over a 27-slot top gives bottom slot 3; Bukkit's player-inventory conversion
                    // puts the hotbar last and gives 12.
                    int bottomSlot = slot - top.getSize();
                    event = slot >= 0 && slot < top.getSize() ? new InventoryClickEvent(view, top, slot)
                            : bottomSlot >= 0 && bottomSlot < bottom.getSize() ? new InventoryClickEvent(view, bottom, bottomSlot)
                            : new InventoryClickEvent(view, null, slot);
                }
                pluginManager.callEvent(event);
                player.sendMessage(action + " " + slot + (event.isCancelled() ? " cancelled" : " not cancelled"));
            }
        }
    }

    private void tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (sender == null || command == null || command.getTabCompleter() == null) {
            console.sendMessage("No completions for: " + commandLine);
            return;
        }
        List<String> completions = command.getTabCompleter()
                .onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        sender.sendMessage("tab: " + (completions == null ? "" : String.join(", ", completions)));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        try {
            // No permission check comes first, and a false result sends no usage message, where
            // Bukkit's plugin commands do both.
            return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            System.out.println("[Server] SEVERE Unhandled exception executing '" + commandLine + "': " + e);
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    @Override
    public void broadcastMessage(String message) {
        for (Player player : players.values()) player.sendMessage(message);
        console.sendMessage(message);
    }

    /**
     * Only an exact name matches, ignoring case, where Bukkit also falls back to a player whose
     * name starts with the given text.
     */
    @Override
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }
    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    @Override
    public PluginManager getPluginManager() { return pluginManager; }
    @Override
    public BukkitScheduler getScheduler() { return scheduler; }
    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }
    @Override
    public List<World> getWorlds() { return worlds; }
}
