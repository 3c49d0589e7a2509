// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A material and its meta; the meta goes in and out as a copy. */
public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public boolean hasItemMeta() { return meta != null; }
    /**
     * Never null here, unlike Bukkit, which gives null for AIR.
     */
    public ItemMeta getItemMeta() { return meta != null ? meta.copy() : new ItemMeta(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta != null ? meta.copy() : null;
        return true;
    }

    /** How the console shows the item: MATERIAL "name" | lore | ... */
    public String describe() {
        ItemMeta shown = getItemMeta();
        StringBuilder text = new StringBuilder(type.name()).append(" \"")
                .append(shown.getDisplayName() != null ? shown.getDisplayName() : "").append('"');
        if (shown.hasLore()) {
            for (String line : shown.getLore()) text.append(" | ").append(line);
        }
        return text.toString();
    }
}
