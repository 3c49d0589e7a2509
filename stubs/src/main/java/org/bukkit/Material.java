// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit;

public enum Material {
    ARROW, BARRIER, BELL, BLACK_STAINED_GLASS_PANE, CHAIN_COMMAND_BLOCK, COMMAND_BLOCK, COMPARATOR,
    DIAMOND, DIAMOND_SWORD, EMERALD, ENDER_PEARL, GRAY_DYE, LIGHT_BLUE_WOOL, LIGHT_GRAY_STAINED_GLASS_PANE,
    LIME_WOOL, NAME_TAG, NOTE_BLOCK, PAPER, RED_WOOL, SPRUCE_SIGN, STONE, STONE_BUTTON, TNT, WRITABLE_BOOK;

    /** The material of that exact name, or null. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
