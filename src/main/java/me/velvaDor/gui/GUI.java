/*
 * Models a named chest menu whose slots each hold an optional GUIItem and turns it into Bukkit
 * inventories. createInventory builds the player-facing view, resolving placeholders in the title
 * and in each item for that player. createEditorInventory builds an annotated copy of the same
 * slots: it appends each item's slot number, actions and edit-command hints to its lore, and fills
 * unset slots with labelled glass panes. Both walk the same items array, which setItem fills
 * beforehand.
 */
package me.velvaDor.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.velvaDor.utils.PlaceholderUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUI {
    private final String name;
    private final String title;
    private final int size;
    /**
     * Indexed by slot number, with length always equal to size; a null entry marks an empty slot.
     */
    private final GUIItem[] items;

    public GUI(String name, String title, int size) {
        this.name = name;
        this.title = title;
        // Worked values: 30 becomes 27, 100 becomes 99 then is capped to 54, and 5 or any negative
        // value becomes 0 then is raised to 9.
        this.size = Math.min(54, Math.max(9, size / 9 * 9)); // Round down to a multiple of 9, between 9 and 54
        this.items = new GUIItem[this.size];
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    public GUIItem getItem(int slot) {
        // Out-of-range slots read as empty instead of throwing.
        if (slot < 0 || slot >= size) {
            return null;
        }
        return items[slot];
    }

    public void setItem(int slot, GUIItem item) {
        // Out-of-range writes are silently dropped, so the array length never changes.
        if (slot < 0 || slot >= size) {
            return;
        }
        items[slot] = item;
    }

    public Inventory createInventory(Player player) {
        // Process placeholders in the title if PlaceholderAPI is available
        String processedTitle = PlaceholderUtil.setPlaceholders(player, title);

        // No inventory holder is attached, so callers must track which GUI an open inventory
        // belongs to.
        Inventory inventory = Bukkit.createInventory(null, size, processedTitle);

        for (int i = 0; i < size; i++) {
            GUIItem guiItem = items[i];
            if (guiItem != null) {
                inventory.setItem(i, guiItem.createItemStack(player));
            }
        }

        return inventory;
    }

    /**
     * Create an inventory for the GUI editor that has additional information
     * about what actions are in each slot
     */
    public Inventory createEditorInventory(Player player) {
        // The editor title uses the raw title, so placeholders appear unresolved.
        Inventory inventory = Bukkit.createInventory(null, size, "§8Editing: §7" + title);

        for (int i = 0; i < size; i++) {
            GUIItem guiItem = items[i];
            if (guiItem != null) {
                // Get the material for the player (resolving any placeholders)
                ItemStack item = new ItemStack(guiItem.getMaterialForPlayer(player));
                // The base item's meta is copied onto a stack of the player-resolved material,
                // keeping its name and lore while the material may differ per player.
                ItemStack base = guiItem.createItemStack();
                if (base.hasItemMeta()) {
                    item.setItemMeta(base.getItemMeta());
                }

                ItemMeta meta = item.getItemMeta();

                if (meta != null) {
                    // A mutable copy is taken so the editor lines can be appended after the item's
                    // own lore.
                    List<String> currentLore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                    List<String> actionLore = new ArrayList<>();

                    // Add separator
                    actionLore.add("§8§m--------------------------");

                    // Slot info
                    actionLore.add("§7Slot: §f" + i);

                    // List actions
                    Map<String, List<String>> actions = guiItem.getActions();
                    actionLore.add("§7Actions: §f" + (actions.size() > 0 ? actions.size() : "None"));

                    // Show formatted action list if any exists
                    if (actions.size() > 0) {
                        actionLore.add("§7§lActions List (Line:Type:Value):");

                        // Numbering starts at 1 and follows the map's iteration order, giving the
                        // line number the remove hint below refers to.
                        int lineNum = 1;
                        for (Map.Entry<String, List<String>> entry : actions.entrySet()) {
                            String actionType = entry.getKey();
                            // The value is the string form of the whole value list for that action
                            // type.
                            String actionValue = String.valueOf(entry.getValue());
                            if (actionValue != null && !actionValue.isEmpty()) {
                                // Format for better readability
                                String linePart = "§8" + lineNum + ": §f" +
                                        actionType + " §7→ ";

                                // For longer action values, truncate and add ellipsis if needed
                                if (actionValue.length() > 30) {
                                    actionLore.add(linePart);

                                    // Break into multiple lines if needed
                                    for (int j = 0; j < actionValue.length(); j += 40) {
                                        String chunk = actionValue.substring(j,
                                                Math.min(j + 40, actionValue.length()));
                                        actionLore.add("§8  §7" + chunk +
                                                (j + 40 < actionValue.length() ? "..." : ""));
                                    }
                                } else {
                                    // Short value fits on one line
                                    actionLore.add(linePart + "§7" + actionValue);
                                }
                            } else {
                                // For actions without values
                                actionLore.add("§8" + lineNum + ": §f" + actionType);
                            }
                            lineNum++;
                        }
                    }

                    // Add separator and instructions
                    actionLore.add("§8§m--------------------------");
                    actionLore.add("§7Click to edit this slot");
                    actionLore.add("§7Use: §f/gui edit " + name + " " + i + " ...");
                    actionLore.add("§7Remove Action: §f/gui edit " + name + " " + i + " action remove <line:type>");

                    // Add all lines to the item
                    currentLore.addAll(actionLore);

                    // The lore is set on meta taken from the new stack, so it must be written back
                    // with setItemMeta to take effect.
                    meta.setLore(currentLore);
                    item.setItemMeta(meta);
                }

                inventory.setItem(i, item);
            } else {
                // Empty slot placeholder
                ItemStack emptySlot = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = emptySlot.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName("§7Empty Slot");
                    meta.setLore(Arrays.asList(
                            "§8§m--------------------------",
                            "§7Slot: §f" + i,
                            "§8§m--------------------------",
                            "§7Click to add an item here",
                            "§7Use: §f/gui edit " + name + " " + i + " item <material>"
                    ));
                    emptySlot.setItemMeta(meta);
                }
                inventory.setItem(i, emptySlot);
            }
        }

        return inventory;
    }
}
