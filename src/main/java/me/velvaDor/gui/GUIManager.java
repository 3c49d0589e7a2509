/*
 * Keeps every GUI definition in memory under its lower-cased name, built from the "guis" section
 * of the plugin's YAML data when constructed and written back by saveGUIs, which rebuilds that
 * section and saves the file. Each create or delete saves the whole registry at once. Per-player
 * editor state (GUI being edited, slot, pending chat input) lives in three UUID-keyed maps, and
 * stopEditing removes a player from all three. reloadGUIs re-reads the file, clears the registry
 * and editing state, then loads again.
 */
package me.velvaDor.gui;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.velvaDor.VelvaDor;
import me.velvaDor.gui.editor.PendingInput;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class GUIManager {
    private final VelvaDor plugin;
    /**
     * Keys are lower-cased names, so "Shop" and "shop" are the same entry; the GUI object itself
     * keeps the name it was created with.
     */
    private final Map<String, GUI> guis;
    /**
     * Lower-cased GUI name per player UUID, filled by setEditing when the editor opens.
     */
    private final Map<UUID, String> editingSessions;
    private final Map<UUID, Integer> editingSlots;
    /**
     * Chat input a player still owes the editor, keyed by UUID; one per player, so a new one
     * replaces the old.
     */
    private final Map<UUID, PendingInput> pendingInputs;

    public GUIManager(VelvaDor plugin) {
        this.plugin = plugin;
        this.guis = new HashMap<>();
        this.editingSessions = new HashMap<>();
        this.editingSlots = new HashMap<>();
        this.pendingInputs = new HashMap<>();
        // Needs plugin.getGuiData() already loaded, since loading reads that configuration
        // directly.
        loadGUIs();
    }

    /**
     * Load all GUIs from the configuration
     */
    private void loadGUIs() {
        // A file with no "guis" section loads nothing and returns before the count is logged.
        ConfigurationSection guisSection = plugin.getGuiData().getConfigurationSection("guis");
        if (guisSection == null) {
            return;
        }

        for (String guiName : guisSection.getKeys(false)) {
            ConfigurationSection guiSection = guisSection.getConfigurationSection(guiName);
            if (guiSection == null) {
                continue;
            }

            // Title falls back to the section key and size to 27 when absent.
            String title = guiSection.getString("title", guiName);
            int size = guiSection.getInt("size", 27);

            GUI gui = new GUI(guiName, title, size);

            // Load items
            ConfigurationSection itemsSection = guiSection.getConfigurationSection("items");
            if (itemsSection != null) {
                for (String slotStr : itemsSection.getKeys(false)) {
                    // Slot keys must be integers; a key like "abc" throws NumberFormatException
                    // and ends the whole load.
                    int slot = Integer.parseInt(slotStr);
                    ConfigurationSection itemSection = itemsSection.getConfigurationSection(slotStr);
                    if (itemSection == null) {
                        continue;
                    }

                    // Get the material string, which might contain placeholders
                    String materialName = itemSection.getString("material", "STONE");
                    // Only a "%" marks a placeholder, matching GUIItem.isMaterialPlaceholder.
                    boolean isPlaceholder = materialName.contains("%");

                    // Try to get a valid material as fallback if using a placeholder
                    Material material = Material.getMaterial(materialName.toUpperCase());
                    // Placeholders skip the warning; the GUIItem constructor then tries
                    // PlaceholderUtil and otherwise falls back to STONE.
                    if (material == null && !isPlaceholder) {
                        // Log warning for invalid material
                        plugin.getLogger().warning("Invalid material name: " + materialName +
                                " in GUI " + guiName + ", slot " + slot);
                        material = Material.STONE;
                    }

                    String displayName = itemSection.getString("name", "");
                    List<String> lore = itemSection.getStringList("lore");

                    // The raw string is kept as the item's material string, so a placeholder or
                    // lower-case name is saved back as written.
                    GUIItem item = new GUIItem(materialName, material, displayName, lore);

                    // Load actions
                    ConfigurationSection actionsSection = itemSection.getConfigurationSection("actions");
                    if (actionsSection != null) {
                        for (String actionType : actionsSection.getKeys(false)) {
                            // Check if it's a single string or list of strings
                            if (actionsSection.isList(actionType)) {
                                List<String> actionValues = actionsSection.getStringList(actionType);
                                for (String value : actionValues) {
                                    item.addAction(actionType, value);
                                }
                            } else {
                                String actionValue = actionsSection.getString(actionType);
                                if (actionValue != null) {
                                    item.addAction(actionType, actionValue);
                                }
                            }
                        }
                    }

                    gui.setItem(slot, item);
                }
            }

            // Two sections differing only in case map to one key, so the one read later wins.
            guis.put(guiName.toLowerCase(), gui);
        }

        plugin.getLogger().info("Loaded " + guis.size() + " GUIs");
    }

    /**
     * Save all GUIs to the configuration
     */
    public void saveGUIs() {
        // Clearing the section first keeps deleted GUIs, emptied slots and removed actions from
        // surviving in the file.
        plugin.getGuiData().set("guis", null);

        for (Map.Entry<String, GUI> entry : guis.entrySet()) {
            String guiName = entry.getKey();
            GUI gui = entry.getValue();
            // Paths use the lower-cased key, so saved section names lose their original case.
            String path = "guis." + guiName;

            plugin.getGuiData().set(path + ".title", gui.getTitle());
            plugin.getGuiData().set(path + ".size", gui.getSize());

            // Only slots 0 to size-1 are written; an item set outside that range is not saved.
            for (int slot = 0; slot < gui.getSize(); slot++) {
                GUIItem item = gui.getItem(slot);
                if (item != null) {
                    String itemPath = path + ".items." + slot;

                    // Save material as string to support placeholders
                    String matString = item.getMaterialString();
                    // Falls back to the enum name when no material string is set.
                    plugin.getGuiData().set(itemPath + ".material",
                            matString != null ? matString : item.getMaterial().name());

                    plugin.getGuiData().set(itemPath + ".name", item.getDisplayName());
                    plugin.getGuiData().set(itemPath + ".lore", item.getLore());

                    // Save actions
                    Map<String, List<String>> actions = item.getActions();
                    for (Map.Entry<String, List<String>> actionEntry : actions.entrySet()) {
                        String actionType = actionEntry.getKey();
                        List<String> actionValues = actionEntry.getValue();

                        String actionsPath = itemPath + ".actions." + actionType;

                        // If there's just one value, store as a single string
                        // If multiple values, store as a list
                        if (actionValues.size() == 1) {
                            plugin.getGuiData().set(actionsPath, actionValues.get(0));
                        } else {
                            plugin.getGuiData().set(actionsPath, actionValues);
                        }
                    }
                }
            }
        }

        // Only this call writes the file; the set calls above change the in-memory configuration.
        plugin.saveGUIData();
    }

    /**
     * Get a GUI by name
     */
    public GUI getGUI(String name) {
        if (name == null)
            return null;
        // Case-insensitive lookup, so "SHOP" finds "shop".
        return guis.get(name.toLowerCase());
    }

    /**
     * Create a new GUI
     */
    public boolean createGUI(String name, String title, int size) {
        if (name == null || name.isEmpty())
            return false;

        // Duplicate check ignores case; an existing GUI is never overwritten and false is
        // returned.
        if (guis.containsKey(name.toLowerCase())) {
            return false; // GUI already exists
        }

        GUI gui = new GUI(name, title, size);
        guis.put(name.toLowerCase(), gui);
        // Saves right away, so a new empty GUI is on disk even before any item is added.
        saveGUIs();
        return true;
    }

    /**
     * Delete a GUI
     */
    public boolean deleteGUI(String name) {
        if (name == null || name.isEmpty())
            return false;

        if (!guis.containsKey(name.toLowerCase())) {
            return false; // GUI doesn't exist
        }

        // Only the registry entry is removed; editing sessions pointing at this name stay until
        // stopped.
        guis.remove(name.toLowerCase());
        saveGUIs();
        return true;
    }

    /**
     * Set a player as editing a GUI
     */
    public void setEditing(Player player, String guiName) {
        if (player == null || guiName == null)
            return;

        editingSessions.put(player.getUniqueId(), guiName.toLowerCase());
    }

    /**
     * Get the GUI a player is currently editing
     */
    public String getEditingGUI(Player player) {
        if (player == null)
            return null;

        return editingSessions.get(player.getUniqueId());
    }

    /**
     * Stop editing for a player
     */
    public void stopEditing(Player player) {
        if (player == null)
            return;

        editingSessions.remove(player.getUniqueId());
        // Ends all three pieces of editor state for the player together.
        editingSlots.remove(player.getUniqueId());
        pendingInputs.remove(player.getUniqueId());
    }

    /**
     * Set a pending input for a player
     */
    public void setPendingInput(Player player, PendingInput input) {
        if (player == null)
            return;

        pendingInputs.put(player.getUniqueId(), input);
    }

    /**
     * Get a player's pending input
     */
    public PendingInput getPendingInput(Player player) {
        if (player == null)
            return null;

        return pendingInputs.get(player.getUniqueId());
    }

    /**
     * Clear a player's pending input
     */
    public void clearPendingInput(Player player) {
        if (player == null)
            return;

        pendingInputs.remove(player.getUniqueId());
    }

    /**
     * Set the slot a player is currently editing
     */
    public void setEditingSlot(Player player, int slot) {
        if (player == null)
            return;

        editingSlots.put(player.getUniqueId(), slot);
    }

    /**
     * Get the slot a player is currently editing
     */
    public Integer getEditingSlot(Player player) {
        if (player == null)
            return null;

        return editingSlots.get(player.getUniqueId());
    }

    /**
     * Get all GUI names
     */
    public Set<String> getGUINames() {
        // The map's live key set, holding lower-cased names; it reflects later creates and
        // deletes.
        return guis.keySet();
    }

    /**
     * Open a GUI for a player
     */
    public void openGUI(Player player, String guiName) {
        if (player == null || guiName == null)
            return;

        GUI gui = getGUI(guiName);
        if (gui == null) {
            // "§c" is the Minecraft colour code that shows the message in red.
            player.sendMessage("§cGUI not found: " + guiName);
            return;
        }

        Inventory inventory = gui.createInventory(player);
        player.openInventory(inventory);
    }

    /**
     * Open the GUI editor for a player
     */
    public void openGUIEditor(Player player, String guiName) {
        if (player == null || guiName == null)
            return;

        GUI gui = getGUI(guiName);
        if (gui == null) {
            player.sendMessage("§cGUI not found: " + guiName);
            return;
        }

        // The editing session is recorded before the editor inventory opens, so the name is known
        // once the inventory is showing.
        setEditing(player, guiName);
        Inventory inventory = gui.createEditorInventory(player);
        player.openInventory(inventory);
    }

    /**
     * Reload all GUIs from configuration file
     */
    public void reloadGUIs() {
        // Reload the configuration file
        try {
            // Get the latest reference to the GUI data file
            File guiFile = new File(plugin.getDataFolder(), "guis.yml");
            // If the file is gone, the current in-memory configuration is kept and loaded again as
            // is.
            if (guiFile.exists()) {
                // Load the configuration from file
                plugin.getGuiData().load(guiFile);
            }
        } catch (Exception e) {
            plugin.getLogger().severe("Error reloading GUI configuration: " + e.getMessage());
            e.printStackTrace();
            // Failing to read the file stops here, before anything is cleared, so existing GUIs
            // and sessions stay; the caller gets an IllegalStateException.
            throw new IllegalStateException(e.getMessage(), e);
        }

        // Clear the existing GUIs
        guis.clear();
        // Open editor sessions and slots are dropped because the GUIs they refer to are replaced
        // by fresh objects.
        editingSessions.clear();
        editingSlots.clear();

        // Load GUIs from the refreshed configuration
        loadGUIs();

        plugin.getLogger().info("Reloaded " + guis.size() + " GUIs from configuration");
    }
}
