package me.velvaDor.gui.editor;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marker holder attached to every editor "sub-menu" inventory (slot menu,
 * lore menu, actions menu, etc). Carries the metadata needed to know what
 * action a click in the menu's top inventory should perform.
 */
public class EditorMenuHolder implements InventoryHolder {

    public enum Type {
        SLOT,           // Pick action for a slot
        LORE,           // Lore management hub
        LORE_LINE,      // Edit/remove a single lore line
        ACTIONS,        // Action menu hub
        ACTION_TYPE,    // Choose a specific action type to configure
        DELETE_CONFIRM, // Confirm slot deletion
        CLEAR_LORE_CONFIRM,
        CLEAR_ACTIONS_CONFIRM
    }

    private final Type type;
    private final String guiName;
    private final int slot;
    /** Generic secondary index, e.g. a lore line. */
    private final int extra;
    private Inventory inventory;

    public EditorMenuHolder(Type type, String guiName, int slot, int extra) {
        this.type = type;
        this.guiName = guiName;
        this.slot = slot;
        this.extra = extra;
    }

    public Type getType() { return type; }
    public String getGuiName() { return guiName; }
    public int getSlot() { return slot; }
    public int getExtra() { return extra; }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
