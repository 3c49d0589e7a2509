package me.velvaDor.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.velvaDor.utils.PlaceholderUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIItem {
    private Material material;
    private String materialString; // Store the original material string (which might contain placeholders)
    private String displayName;
    private List<String> lore;
    private Map<String, List<String>> actions;

    public GUIItem(Material material, String displayName, List<String> lore) {
        this.material = material != null ? material : Material.STONE;
        this.materialString = this.material.name();
        this.displayName = displayName;
        this.lore = lore != null ? lore : new ArrayList<>();
        this.actions = new HashMap<>();
    }

    // Constructor for placeholder materials
    public GUIItem(String materialString, Material fallbackMaterial, String displayName, List<String> lore) {
        this.materialString = materialString != null ? materialString : "STONE";

        // Try to convert to Material for fallback
        Material resolvedMaterial = PlaceholderUtil.getMaterial(this.materialString);
        if (resolvedMaterial != null) {
            this.material = resolvedMaterial;
        } else {
            this.material = fallbackMaterial != null ? fallbackMaterial : Material.STONE;
        }

        this.displayName = displayName;
        this.lore = lore != null ? lore : new ArrayList<>();
        this.actions = new HashMap<>();
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
        this.materialString = material != null ? material.name() : "STONE";
    }

    /**
     * Set the material using a string, which might contain placeholders
     */
    public boolean setMaterial(String materialString) {
        if (materialString == null || materialString.isEmpty()) {
            return false;
        }

        this.materialString = materialString;

        // Try to resolve static material
        Material resolvedMaterial = PlaceholderUtil.getMaterial(materialString);
        if (resolvedMaterial != null) {
            this.material = resolvedMaterial;
        }

        return true;
    }

    public String getMaterialString() {
        return materialString;
    }

    /**
     * Check if this GUI item uses a placeholder for its material
     */
    public boolean isMaterialPlaceholder() {
        return materialString != null && materialString.contains("%");
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public Map<String, List<String>> getActions() {
        return actions;
    }

    public void addAction(String actionType, String actionValue) {
        if (!actions.containsKey(actionType)) {
            actions.put(actionType, new ArrayList<>());
        }
        actions.get(actionType).add(actionValue);
    }

    /**
     * Remove all actions of a specific type
     */
    public boolean removeAction(String actionType) {
        return actions.remove(actionType) != null;
    }

    /**
     * Remove a specific value from an action type
     */
    public boolean removeAction(String actionType, int index) {
        List<String> values = actions.get(actionType);
        if (values != null && index >= 0 && index < values.size()) {
            values.remove(index);
            // If the values list is now empty, remove the action type too
            if (values.isEmpty()) {
                actions.remove(actionType);
            }
            return true;
        }
        return false;
    }

    public List<String> getActionValues(String actionType) {
        return actions.get(actionType);
    }

    public String getAction(String actionType) {
        List<String> values = actions.get(actionType);
        return values != null && !values.isEmpty() ? values.get(0) : null;
    }

    /**
     * Get a specific value of an action by index
     */
    public String getAction(String actionType, int index) {
        List<String> values = actions.get(actionType);
        if (values != null && index >= 0 && index < values.size()) {
            return values.get(index);
        }
        return null;
    }

    /**
     * Create an ItemStack without player-specific placeholder processing
     */
    public ItemStack createItemStack() {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            if (displayName != null && !displayName.isEmpty()) {
                meta.setDisplayName(displayName);
            }

            if (!lore.isEmpty()) {
                meta.setLore(lore);
            }

            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Create an ItemStack with player-specific placeholder processing
     */
    public ItemStack createItemStack(Player player) {
        // Resolve material for this player
        Material resolvedMaterial = getMaterialForPlayer(player);
        ItemStack item = new ItemStack(resolvedMaterial);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            if (displayName != null && !displayName.isEmpty()) {
                // Process display name with placeholders if PlaceholderAPI is available
                String processedName = PlaceholderUtil.setPlaceholders(player, displayName);
                meta.setDisplayName(processedName);
            }

            if (!lore.isEmpty()) {
                // Process lore with placeholders if PlaceholderAPI is available
                List<String> processedLore = lore.stream()
                        .map(line -> PlaceholderUtil.setPlaceholders(player, line))
                        .collect(Collectors.toList());
                meta.setLore(processedLore);
            }

            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Get the material for a specific player, resolving any placeholders
     */
    public Material getMaterialForPlayer(Player player) {
        if (materialString == null || materialString.isEmpty()) {
            return material;
        }

        Material resolvedMaterial = PlaceholderUtil.getMaterialForPlayer(player, materialString);
        return resolvedMaterial != null ? resolvedMaterial : material;
    }
}
