// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final Inventory clickedInventory;
    private final int slot;

    /** A click on a slot of clickedInventory; null for a click outside the inventories. */
    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot) {
        super(view);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
    }

    public Inventory getClickedInventory() { return clickedInventory; }
    public int getSlot() { return slot; }
    public ItemStack getCurrentItem() { return clickedInventory == null ? null : clickedInventory.getItem(slot); }
}
