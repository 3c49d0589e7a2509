package me.velvaDor.gui.editor;

/**
 * Tracks what a player is currently being prompted for in chat. The next chat
 * message they send will be captured by {@link ChatInputListener} and applied
 * to the named GUI slot.
 */
public class PendingInput {

    public enum Type {
        RENAME,
        MATERIAL,
        LORE_ADD,
        LORE_EDIT,
        ACTION_VALUE
    }

    private final Type type;
    private final String guiName;
    private final int slot;
    /** Lore line index (used by LORE_EDIT). */
    private final int loreLine;
    /** Action type (used by ACTION_VALUE). */
    private final String actionType;

    public PendingInput(Type type, String guiName, int slot,
                        int loreLine, String actionType) {
        this.type = type;
        this.guiName = guiName;
        this.slot = slot;
        this.loreLine = loreLine;
        this.actionType = actionType;
    }

    public Type getType() { return type; }
    public String getGuiName() { return guiName; }
    public int getSlot() { return slot; }
    public int getLoreLine() { return loreLine; }
    public String getActionType() { return actionType; }
}
