// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A player of the stand-in server: full health and food, level 0, survival; an operator holds every permission. */
public class Player implements HumanEntity, CommandSender {
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final World world;
    private final Inventory ownInventory = new Inventory(null, 36, "Inventory");
    private InventoryView openView;
    private boolean online = true;

    public Player(String name, boolean op, World world) {
        this.name = name;
        // This is the id an offline-mode server gives; an online-mode server uses the account's
        // own id.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.world = world;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public String getDisplayName() { return name; }
    public World getWorld() { return world; }
    public Location getLocation() { return new Location(); }
    public double getHealth() { return 20.0; }
    public double getMaxHealth() { return 20.0; }
    public int getFoodLevel() { return 20; }
    public int getLevel() { return 0; }
    public GameMode getGameMode() { return GameMode.SURVIVAL; }
    public boolean isOp() { return op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    /**
     * A non-operator holds no permission here, where Bukkit grants those whose default is true.
     */
    @Override
    public boolean hasPermission(String permission) { return op; }

    /** Nothing in the stand-in sets a permission explicitly. */
    public boolean isPermissionSet(String permission) { return false; }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[" + name + "] sound " + sound.name() + " " + volume + " " + pitch);
    }

    /** The open inventory, or null when none is open. */
    public InventoryView getOpenInventory() { return openView; }

    /**
     * No open event fires, unlike Bukkit, where a cancelled open event stops the inventory from
     * opening.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(inventory, ownInventory, this);
        StringBuilder shown = new StringBuilder("opens \"" + inventory.getTitle() + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                shown.append("\n  ").append(slot).append(": ").append(item.describe());
            }
        }
        sendMessage(shown.toString());
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView closing = openView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        openView = null;
        sendMessage("closes \"" + closing.getTitle() + "\"");
    }
}
