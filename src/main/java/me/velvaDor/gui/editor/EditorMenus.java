/*
 * Builds the chest-style editor menus for one slot of a named GUI and routes clicks made inside
 * them. Each open method looks up the GUI through the plugin's GUI manager and creates an
 * inventory owned by an EditorMenuHolder, which records the menu type, GUI name, slot and an extra
 * index. Every item in these menus carries a button id in its persistent data under BUTTON_KEY.
 * handleClick reads the holder back from the top inventory and the id from the clicked item, then
 * hands off to a per-menu handler that edits the GUIItem, calls saveGUIs and reopens a menu. Text
 * entry goes through requestInput, which stores a PendingInput on the manager and closes the
 * inventory. init must run before any menu is built, because BUTTON_KEY is null until then.
 */
package me.velvaDor.gui.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.velvaDor.VelvaDor;
import me.velvaDor.gui.GUI;
import me.velvaDor.gui.GUIItem;
import me.velvaDor.gui.GUIManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Builders for all of the in-game editor menus, plus the click router that
 * navigates between them.
 */
public final class EditorMenus {

    /** Button id of the items displayed in unused slots. */
    public static final String FILLER_ID = "_filler";
    /** Button id of items with no action. */
    public static final String DISABLED_ID = "_disabled";

    /**
     * Key under which every editor item stores its button id. It stays null until init runs, so
     * building or reading buttons before that would pass a null key to the persistent data
     * container.
     */
    public static NamespacedKey BUTTON_KEY;

    /**
     * Private constructor; the class only exposes static builders and handlers.
     */
    private EditorMenus() {}

    /**
     * Namespaces the key to the plugin, so ids written by button and filler are read back by
     * getButtonId under the same key.
     */
    public static void init(VelvaDor plugin) {
        BUTTON_KEY = new NamespacedKey(plugin, "editor_button");
    }

    /** Returns the button identifier from an editor item, or {@code null}. */
    public static String getButtonId(ItemStack item) {
        // Items without meta, such as empty slots, carry no id. The null result makes handleClick
        // ignore the click.
        if (item == null || !item.hasItemMeta()) return null;
        // Also yields null for an item with meta but no string under BUTTON_KEY, so any item not
        // built by this class is treated like an empty slot.
        return item.getItemMeta().getPersistentDataContainer()
                .get(BUTTON_KEY, PersistentDataType.STRING);
    }

    // -----------------------------------------------------------------------
    // Item / layout helpers
    // -----------------------------------------------------------------------

    private static ItemStack filler() {
        // A pane with a single-space name, so hovering shows no visible title. It is tagged
        // FILLER_ID so that handleClick drops clicks on it.
        ItemStack item = new ItemStack(Material.LIGHT_GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        // If no meta is available, the pane is returned untagged. getButtonId then returns null,
        // which handleClick also ignores.
        if (meta != null) {
            meta.setDisplayName(" ");
            meta.getPersistentDataContainer().set(BUTTON_KEY, PersistentDataType.STRING, FILLER_ID);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Sets the name and optional lore, hides attribute and enchantment tooltips, and writes the id
     * under BUTTON_KEY. When meta is null, the bare item is returned without an id, so the button
     * cannot be clicked instead of causing an error.
     */
    private static ItemStack button(Material mat, String name, String id, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        meta.setDisplayName(name);
        // Null or empty lore is skipped, so the item gets no lore at all rather than an empty
        // list.
        if (lore != null && !lore.isEmpty()) meta.setLore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
        meta.getPersistentDataContainer().set(BUTTON_KEY, PersistentDataType.STRING, id);
        item.setItemMeta(meta);
        return item;
    }

    private static ItemStack button(Material mat, String name, String id, String... lore) {
        // No lore strings become null, so the list overload skips lore. Otherwise the varargs
        // array is wrapped as a fixed-size list.
        return button(mat, name, id, lore.length == 0 ? null : Arrays.asList(lore));
    }

    private static void fill(Inventory inv) {
        // Puts a new filler in every slot. Menus call this first and then overwrite the slots that
        // hold real buttons.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler());
        }
    }

    private static String truncate(String s, int max) {
        // Null becomes the empty string. Longer text keeps max minus one characters plus an
        // ellipsis, so the result is exactly max long. Example: max 20 and a 25-character name
        // give the first 19 characters plus the ellipsis, 20 in total.
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max - 1) + "…";
    }

    private static int countActions(GUIItem item) {
        // Sums the sizes of all per-type value lists. Example: two console values and one message
        // value give 3, which the slot menu shows on its Edit Actions button.
        int count = 0;
        for (List<String> values : item.getActions().values()) {
            count += values.size();
        }
        return count;
    }

    private static Material materialForActionType(String type) {
        // Matches the type case-insensitively and uses the same icons as the action type picker.
        // Any unrecognised type is shown as stone.
        return switch (type.toLowerCase()) {
            case "console" -> Material.COMMAND_BLOCK;
            case "player" -> Material.WRITABLE_BOOK;
            case "message" -> Material.PAPER;
            case "broadcast" -> Material.BELL;
            case "sound" -> Material.NOTE_BLOCK;
            case "close" -> Material.BARRIER;
            case "open" -> Material.ENDER_PEARL;
            case "if" -> Material.COMPARATOR;
            default -> Material.STONE;
        };
    }

    // -----------------------------------------------------------------------
    // Slot editor (clicked-slot menu)
    // -----------------------------------------------------------------------

    public static void openSlotMenu(Player player, String guiName, int slot) {
        // When the GUI is missing, the player gets a message and no menu opens. The other menu
        // builders return silently in that case.
        GUI gui = VelvaDor.getInstance().getGuiManager().getGUI(guiName);
        if (gui == null) {
            player.sendMessage("§cGUI not found.");
            return;
        }

        // The extra index is 0 because the slot menu has no sub-index. The holder is created first
        // so the inventory can name it as owner, and it is then given the inventory back.
        EditorMenuHolder holder = new EditorMenuHolder(EditorMenuHolder.Type.SLOT, guiName, slot, 0);
        // A single row of 9 slots. The title shows the slot number and the GUI name cut to 20
        // characters.
        Inventory inv = Bukkit.createInventory(holder, 9, "§8Slot §f" + slot + " §8| §7" + truncate(guiName, 20));
        holder.setInventory(inv);
        // Filling first leaves slots 0, 1, 7 and 8 as filler after buttons are placed in slots 2
        // to 6.
        fill(inv);

        GUIItem item = gui.getItem(slot);
        boolean hasItem = item != null;
        // Falls back to a grey "(none)" when the display name is null or empty.
        String currentName = hasItem && item.getDisplayName() != null && !item.getDisplayName().isEmpty()
                ? item.getDisplayName() : "§8(none)";

        // With an item, slots 2 to 6 are rename, material, lore, actions and delete. Without one,
        // only the material button is live and the rest carry DISABLED_ID, which handleClick
        // ignores.
        if (hasItem) {
            inv.setItem(2, button(Material.NAME_TAG, "§e§lRename",
                    "rename",
                    "§7Click to set the display name.",
                    "§7Current: §r" + currentName));

            // For a placeholder material, shows the raw placeholder string followed by the
            // material it currently resolves to in brackets.
            String currentMat = item.isMaterialPlaceholder()
                    ? item.getMaterialString() + " §8(" + item.getMaterial().name() + ")"
                    : item.getMaterial().name();
            inv.setItem(3, button(Material.DIAMOND_SWORD, "§b§lChange Material",
                    "material",
                    "§7Click to set the item material.",
                    "§7Current: §f" + currentMat));

            inv.setItem(4, button(Material.SPRUCE_SIGN, "§6§lEdit Lore",
                    "lore",
                    "§7Click to manage lore lines.",
                    "§7Lines: §f" + item.getLore().size()));

            inv.setItem(5, button(Material.CHAIN_COMMAND_BLOCK, "§a§lEdit Actions",
                    "actions",
                    "§7Click to manage click actions.",
                    "§7Actions: §f" + countActions(item)));

            inv.setItem(6, button(Material.BARRIER, "§c§lDelete Slot",
                    "delete",
                    "§7Click to clear this slot.",
                    "§c§lThis cannot be undone!"));
        } else {
            // The gray dye buttons only show the player why the action is unavailable; their ids
            // stop any handler from running.
            inv.setItem(2, button(Material.GRAY_DYE, "§8Rename §c(no item)",
                    DISABLED_ID,
                    "§cSet a material first."));

            // Keeps the id "material" as in the branch with an item, so an empty slot can be given
            // a material. handleSlotClick's material case does not require an item.
            inv.setItem(3, button(Material.DIAMOND_SWORD, "§b§lSet Material",
                    "material",
                    "§7Click to choose an item material.",
                    "§7Direct: §fdiamond_sword§7, §fstone",
                    "§7Registered: §f%button_material%",
                    "§7PAPI (per player): §f%player_class_material%"));

            inv.setItem(4, button(Material.GRAY_DYE, "§8Edit Lore §c(no item)",
                    DISABLED_ID,
                    "§cSet a material first."));

            inv.setItem(5, button(Material.GRAY_DYE, "§8Edit Actions §c(no item)",
                    DISABLED_ID,
                    "§cSet a material first."));

            inv.setItem(6, button(Material.GRAY_DYE, "§8Delete Slot §c(empty)",
                    DISABLED_ID,
                    "§7This slot is already empty."));
        }

        player.openInventory(inv);
        // Only the slot menu plays this click sound when it opens.
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.4f, 1.4f);
    }

    // -----------------------------------------------------------------------
    // Lore list menu
    // -----------------------------------------------------------------------

    public static void openLoreMenu(Player player, String guiName, int slot) {
        GUI gui = VelvaDor.getInstance().getGuiManager().getGUI(guiName);
        // Unlike openSlotMenu, a missing GUI here returns without any message.
        if (gui == null) return;
        GUIItem item = gui.getItem(slot);
        // If the item has been removed, the player falls back to the slot menu, which then shows
        // the disabled buttons.
        if (item == null) {
            openSlotMenu(player, guiName, slot);
            return;
        }

        EditorMenuHolder holder = new EditorMenuHolder(EditorMenuHolder.Type.LORE, guiName, slot, 0);
        // 27 slots: slots 0 to 17 list lore lines, and the bottom row (18 to 26) holds the
        // controls.
        Inventory inv = Bukkit.createInventory(holder, 27, "§8Lore §8| §7Slot " + slot);
        holder.setInventory(inv);

        // Fills the bottom row, and slots 22, 23 and 26 are overwritten with buttons further down.
        for (int i = 18; i < 27; i++) inv.setItem(i, filler());

        List<String> lore = item.getLore();
        for (int i = 0; i < 18; i++) {
            if (i < lore.size()) {
                String line = lore.get(i);
                inv.setItem(i, button(Material.PAPER,
                        "§e§lLine " + (i + 1),
                        "lore_line:" + i,
                        "§r" + (line.isEmpty() ? "§8(empty)" : line),
                        "",
                        "§7Click to manage this line."));
            } else {
                inv.setItem(i, filler());
            }
        }

        // Add Line collects text through the chat prompt that handleLoreClick starts.
        inv.setItem(22, button(Material.EMERALD, "§a§lAdd Line",
                "lore_add",
                "§7Click to add a new lore line."));

        // Clear goes through a confirm menu rather than acting immediately.
        inv.setItem(23, button(Material.TNT, "§c§lClear All Lore",
                "lore_clear",
                "§7Click to clear ALL lore lines.",
                "§c§lThis cannot be undone!"));

        // The Back button's id "back" is handled by handleLoreClick, which reopens the slot menu.
        inv.setItem(26, button(Material.ARROW, "§7§lBack", "back", "§7Return to slot menu."));

        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Single lore line menu
    // -----------------------------------------------------------------------

    public static void openLoreLineMenu(Player player, String guiName, int slot, int lineIdx) {
        GUI gui = VelvaDor.getInstance().getGuiManager().getGUI(guiName);
        // A missing GUI returns silently.
        if (gui == null) return;
        GUIItem item = gui.getItem(slot);
        // A stale or out-of-range index sends the player back to the lore list. Example: the index
        // equals the lore size after the last line was deleted elsewhere.
        if (item == null || lineIdx < 0 || lineIdx >= item.getLore().size()) {
            openLoreMenu(player, guiName, slot);
            return;
        }
        String content = item.getLore().get(lineIdx);

        // The line index is stored as the holder's extra, and handleClick passes it to
        // handleLoreLineClick through getExtra.
        EditorMenuHolder holder = new EditorMenuHolder(EditorMenuHolder.Type.LORE_LINE, guiName, slot, lineIdx);
        // The title shows the one-based line number.
        Inventory inv = Bukkit.createInventory(holder, 9, "§8Lore Line §f" + (lineIdx + 1));
        holder.setInventory(inv);
        fill(inv);

        inv.setItem(0, button(Material.ARROW, "§7§lBack", "back", "§7Return to lore list."));
        // Shows the line's current text, or "(empty)" for a blank line.
        inv.setItem(3, button(Material.WRITABLE_BOOK, "§e§lEdit Text",
                "lore_line_edit",
                "§7Click to type new text.",
                "§7Current: §r" + (content.isEmpty() ? "§8(empty)" : content)));

        // Index 0 cannot move up. With 3 lines, index 2 cannot move down. The matching buttons
        // become disabled gray dye.
        boolean canMoveUp = lineIdx > 0;
        boolean canMoveDown = lineIdx < item.getLore().size() - 1;
        inv.setItem(4, button(canMoveUp ? Material.ARROW : Material.GRAY_DYE,
                canMoveUp ? "§a§lMove Up" : "§8Move Up §c(top)",
                canMoveUp ? "lore_line_up" : DISABLED_ID,
                "§7Move this line up by one."));
        inv.setItem(5, button(canMoveDown ? Material.ARROW : Material.GRAY_DYE,
                canMoveDown ? "§a§lMove Down" : "§8Move Down §c(bottom)",
                canMoveDown ? "lore_line_down" : DISABLED_ID,
                "§7Move this line down by one."));
        // Deleting a line has no confirm step, unlike clearing all lore.
        inv.setItem(6, button(Material.BARRIER, "§c§lDelete Line",
                "lore_line_delete",
                "§7Click to remove this line."));

        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Actions list menu
    // -----------------------------------------------------------------------

    public static void openActionsMenu(Player player, String guiName, int slot) {
        GUI gui = VelvaDor.getInstance().getGuiManager().getGUI(guiName);
        // A missing GUI returns silently.
        if (gui == null) return;
        GUIItem item = gui.getItem(slot);
        // If the item is gone, falls back to the slot menu.
        if (item == null) {
            openSlotMenu(player, guiName, slot);
            return;
        }

        EditorMenuHolder holder = new EditorMenuHolder(EditorMenuHolder.Type.ACTIONS, guiName, slot, 0);
        // Same layout as the lore list: 18 entry slots above a control row.
        Inventory inv = Bukkit.createInventory(holder, 27, "§8Actions §8| §7Slot " + slot);
        holder.setInventory(inv);

        for (int i = 18; i < 27; i++) inv.setItem(i, filler());

        // Build a flat list of (type, index, value) tuples for stable indexing.
        List<String[]> flat = new ArrayList<>();
        // Flattens the type-to-values map in the map's iteration order. The stored index is the
        // position within that type's list, not the flat position, because removeAction takes a
        // type and a per-type index. Example: {console: [a, b], message: [c]} gives console 0,
        // console 1, message 0.
        for (Map.Entry<String, List<String>> entry : item.getActions().entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                flat.add(new String[]{entry.getKey(), String.valueOf(i), entry.getValue().get(i)});
            }
        }

        // Shows only the first 18 entries. Any further actions are kept but have no button.
        for (int i = 0; i < 18; i++) {
            if (i < flat.size()) {
                String type = flat.get(i)[0];
                // The index was written by String.valueOf above, so it always parses.
                int idx = Integer.parseInt(flat.get(i)[1]);
                String value = flat.get(i)[2];
                Material mat = materialForActionType(type);
                // A null or empty value, such as the empty string stored for close, is shown as
                // "(no value)".
                String preview = value == null || value.isEmpty() ? "§8(no value)" : value;
                // Text over 40 characters keeps 37 characters plus "...", which is 40 in total.
                if (preview.length() > 40) preview = preview.substring(0, 37) + "...";
                // The id encodes the type and the per-type index, for example
                // "action_item:console:1", which handleActionsClick splits back apart.
                inv.setItem(i, button(mat,
                        "§a§l" + type,
                        "action_item:" + type + ":" + idx,
                        "§7Value: §f" + preview,
                        "",
                        "§eClick §7to remove this action."));
            } else {
                inv.setItem(i, filler());
            }
        }

        // Add Action leads to the type picker, not straight to a chat prompt.
        inv.setItem(22, button(Material.EMERALD, "§a§lAdd Action",
                "action_add",
                "§7Click to add a new action."));

        inv.setItem(23, button(Material.TNT, "§c§lClear All Actions",
                "actions_clear",
                "§7Click to clear ALL actions.",
                "§c§lThis cannot be undone!"));

        // The Back button returns to the slot menu.
        inv.setItem(26, button(Material.ARROW, "§7§lBack", "back", "§7Return to slot menu."));

        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Action type picker
    // -----------------------------------------------------------------------

    public static void openActionTypePicker(Player player, String guiName, int slot) {
        // No GUI or item lookup happens here; handleActionTypeClick checks the item when a type is
        // clicked. All 9 slots are used, so no filler is needed.
        EditorMenuHolder holder = new EditorMenuHolder(EditorMenuHolder.Type.ACTION_TYPE, guiName, slot, 0);
        Inventory inv = Bukkit.createInventory(holder, 9, "§8Pick Action Type");
        holder.setInventory(inv);

        // Each button's id is "action_type:" followed by the type name, which
        // handleActionTypeClick strips off.
        inv.setItem(0, button(Material.COMMAND_BLOCK, "§a§lconsole", "action_type:console",
                "§7Run a command as console.",
                "§7Use §f[player] §7for the clicker's name."));
        inv.setItem(1, button(Material.WRITABLE_BOOK, "§a§lplayer", "action_type:player",
                "§7Run a command as the player."));
        inv.setItem(2, button(Material.PAPER, "§a§lmessage", "action_type:message",
                "§7Send a message to the player."));
        inv.setItem(3, button(Material.BELL, "§a§lbroadcast", "action_type:broadcast",
                "§7Broadcast a message to the server."));
        inv.setItem(4, button(Material.NOTE_BLOCK, "§a§lsound", "action_type:sound",
                "§7Play a sound to the player.",
                "§7Format: §fSOUND_NAME[:vol[:pitch]]"));
        inv.setItem(5, button(Material.BARRIER, "§a§lclose", "action_type:close",
                "§7Close the inventory.",
                "§8(no value needed)"));
        inv.setItem(6, button(Material.ENDER_PEARL, "§a§lopen", "action_type:open",
                "§7Open another GUI.",
                "§7Format: §fgui §7or §fgui:player"));
        inv.setItem(7, button(Material.COMPARATOR, "§a§lif", "action_type:if",
                "§7Conditional action.",
                "§7Format: §fvar:op:value:then:else"));
        // The Back button is the only id in this menu without the action_type prefix, and it is
        // checked first.
        inv.setItem(8, button(Material.ARROW, "§7§lBack", "back", "§7Return to actions list."));

        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Confirm menu (used for delete / clear)
    // -----------------------------------------------------------------------

    public static void openConfirm(Player player, EditorMenuHolder.Type type,
                                   String guiName, int slot, int extra, String title) {
        // The type decides which confirm branch handleClick takes. Each caller in this class
        // passes an extra of 0.
        EditorMenuHolder holder = new EditorMenuHolder(type, guiName, slot, extra);
        Inventory inv = Bukkit.createInventory(holder, 9, title);
        holder.setInventory(inv);
        fill(inv);
        // Only "confirm" has an effect. The confirm branches in handleClick reopen the previous
        // menu on any other button, so cancel needs no case of its own.
        inv.setItem(2, button(Material.LIME_WOOL, "§a§lConfirm",
                "confirm", "§7Click to confirm.", "§c§lThis cannot be undone."));
        inv.setItem(6, button(Material.RED_WOOL, "§c§lCancel",
                "cancel_confirm", "§7Click to cancel."));
        player.openInventory(inv);
    }

    // -----------------------------------------------------------------------
    // Click router
    // -----------------------------------------------------------------------

    /**
     * Routes a click originating in any editor menu. Cancels every click while
     * an editor menu is open; only button clicks in the top inventory are handled.
     */
    public static void handleClick(InventoryClickEvent event) {
        // The check uses the top inventory, so clicks in the player's own inventory below are also
        // cancelled while an editor menu is open. This keeps items from being moved in or out of
        // the editor.
        if (!(event.getView().getTopInventory().getHolder() instanceof EditorMenuHolder)) return;
        event.setCancelled(true);
        // A click outside the window has no clicked inventory.
        if (event.getClickedInventory() == null) return;
        // Clicks in the bottom inventory are already cancelled and are ignored here.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        EditorMenuHolder holder = (EditorMenuHolder) event.getView().getTopInventory().getHolder();
        ItemStack clicked = event.getCurrentItem();
        String btn = getButtonId(clicked);
        // Filler, disabled and untagged items end the click here, so the handlers only ever see
        // live button ids.
        if (btn == null || btn.equals(FILLER_ID) || btn.equals(DISABLED_ID)) {
            return;
        }

        // The click's author is cast to Player because menus are only opened for players.
        Player player = (Player) event.getWhoClicked();
        GUIManager gm = VelvaDor.getInstance().getGuiManager();

        String guiName = holder.getGuiName();
        int slot = holder.getSlot();
        // The GUI may have been removed while the menu was open. In that case the menu is closed
        // instead of being rebuilt.
        GUI gui = gm.getGUI(guiName);
        if (gui == null) {
            player.closeInventory();
            player.sendMessage("§cThe GUI no longer exists.");
            return;
        }
        // May be null if the slot is empty. Each handler decides how to treat that.
        GUIItem item = gui.getItem(slot);

        switch (holder.getType()) {
            case SLOT -> handleSlotClick(player, btn, gm, gui, item, guiName, slot);
            case LORE -> handleLoreClick(player, btn, gm, gui, item, guiName, slot);
            case LORE_LINE -> handleLoreLineClick(player, btn, gm, gui, item, guiName, slot, holder.getExtra());
            case ACTIONS -> handleActionsClick(player, btn, gm, gui, item, guiName, slot);
            case ACTION_TYPE -> handleActionTypeClick(player, btn, gm, gui, item, guiName, slot);
            // Confirm clears the slot by setting it to null and saves. Either button then returns
            // to the slot menu, which shows the empty-slot layout after a delete.
            case DELETE_CONFIRM -> {
                if (btn.equals("confirm")) {
                    gui.setItem(slot, null);
                    gm.saveGUIs();
                    player.sendMessage("§aSlot §f" + slot + " §acleared.");
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.6f, 1.0f);
                }
                // Either way, return to the slot menu.
                openSlotMenu(player, guiName, slot);
            }
            case CLEAR_LORE_CONFIRM -> {
                // Checks the item again because the slot may have been cleared after the confirm
                // menu opened.
                if (btn.equals("confirm") && item != null) {
                    item.setLore(new ArrayList<>());
                    gm.saveGUIs();
                    player.sendMessage("§aLore cleared.");
                }
                openLoreMenu(player, guiName, slot);
            }
            case CLEAR_ACTIONS_CONFIRM -> {
                if (btn.equals("confirm") && item != null) {
                    // Clears the map that getActions returns, then saves.
                    item.getActions().clear();
                    gm.saveGUIs();
                    player.sendMessage("§aActions cleared.");
                }
                openActionsMenu(player, guiName, slot);
            }
        }
    }

    private static void handleSlotClick(Player player, String btn, GUIManager gm, GUI gui,
                                        GUIItem item, String guiName, int slot) {
        switch (btn) {
            // Rename needs an existing item. Its button is disabled for empty slots, so this check
            // only matters if the slot was cleared meanwhile.
            case "rename" -> {
                if (item == null) {
                    player.sendMessage("§cSet a material first.");
                    return;
                }
                // The -1 line index and null action type mark fields this input type does not use.
                requestInput(player,
                        new PendingInput(PendingInput.Type.RENAME, guiName, slot, -1, null),
                        "§e§lRename Item",
                        "§7Type the new display name in chat.",
                        "§7Use §f& §7for color codes (e.g. §f&aGreen§7).",
                        "§7Type §fcancel §7to cancel.");
            }
            // Material has no item check, so it works for empty slots too.
            case "material" -> {
                requestInput(player,
                        new PendingInput(PendingInput.Type.MATERIAL, guiName, slot, -1, null),
                        "§b§lChange Material",
                        "§7Type a material name in chat (e.g. §fdiamond_sword§7),",
                        "§7a registered placeholder like §f%button_material%§7,",
                        "§7or a §ePlaceholderAPI §7placeholder that returns a",
                        "§7material name per player (e.g. §f%player_class_material%§7).",
                        "§7Type §fcancel §7to cancel.");
            }
            // These menus send the player back to the slot menu themselves if the item has
            // disappeared.
            case "lore" -> openLoreMenu(player, guiName, slot);
            case "actions" -> openActionsMenu(player, guiName, slot);
            // Delete goes through a confirm menu whose title names the slot.
            case "delete" -> openConfirm(player, EditorMenuHolder.Type.DELETE_CONFIRM,
                    guiName, slot, 0, "§8Delete slot §f" + slot + "§8?");
        }
    }

    private static void handleLoreClick(Player player, String btn, GUIManager gm, GUI gui,
                                        GUIItem item, String guiName, int slot) {
        // Every lore action needs the item, so a missing item falls back to the slot menu before
        // the button is examined.
        if (item == null) {
            openSlotMenu(player, guiName, slot);
            return;
        }
        if (btn.equals("back")) { openSlotMenu(player, guiName, slot); return; }
        if (btn.equals("lore_add")) {
            // The line index is -1 because a new line has no position yet.
            requestInput(player,
                    new PendingInput(PendingInput.Type.LORE_ADD, guiName, slot, -1, null),
                    "§a§lAdd Lore Line",
                    "§7Type the new lore line in chat.",
                    "§7Use §f& §7for color codes.",
                    "§7Type §fcancel §7to cancel.");
            return;
        }
        if (btn.equals("lore_clear")) {
            openConfirm(player, EditorMenuHolder.Type.CLEAR_LORE_CONFIRM,
                    guiName, slot, 0, "§8Clear all lore?");
            return;
        }
        // Parses the zero-based index from the line button. A malformed id is ignored, and an
        // out-of-range index is handled by openLoreMenu's fallback inside openLoreLineMenu.
        if (btn.startsWith("lore_line:")) {
            try {
                int idx = Integer.parseInt(btn.substring("lore_line:".length()));
                openLoreLineMenu(player, guiName, slot, idx);
            } catch (NumberFormatException ignored) {}
        }
    }

    private static void handleLoreLineClick(Player player, String btn, GUIManager gm, GUI gui,
                                            GUIItem item, String guiName, int slot, int line) {
        // Checks the index again because the lore may have changed since this menu opened.
        if (item == null || line < 0 || line >= item.getLore().size()) {
            openLoreMenu(player, guiName, slot);
            return;
        }
        switch (btn) {
            case "back" -> openLoreMenu(player, guiName, slot);
            // The line index travels in PendingInput, so the entered text replaces that position.
            case "lore_line_edit" -> requestInput(player,
                    new PendingInput(PendingInput.Type.LORE_EDIT, guiName, slot, line, null),
                    "§e§lEdit Lore Line " + (line + 1),
                    "§7Type the replacement text in chat.",
                    "§7Use §f& §7for color codes.",
                    "§7Type §fcancel §7to cancel.");
            case "lore_line_up" -> {
                if (line > 0) {
                    List<String> lore = item.getLore();
                    String tmp = lore.get(line - 1);
                    lore.set(line - 1, lore.get(line));
                    lore.set(line, tmp);
                    gm.saveGUIs();
                    openLoreLineMenu(player, guiName, slot, line - 1);
                }
            }
            // Mirror of moving up. The guard stops the last line from moving past the end.
            case "lore_line_down" -> {
                if (line < item.getLore().size() - 1) {
                    List<String> lore = item.getLore();
                    String tmp = lore.get(line + 1);
                    lore.set(line + 1, lore.get(line));
                    lore.set(line, tmp);
                    gm.saveGUIs();
                    openLoreLineMenu(player, guiName, slot, line + 1);
                }
            }
            case "lore_line_delete" -> {
                // Removes by position, since line is an int. There is no confirmation step.
                item.getLore().remove(line);
                gm.saveGUIs();
                player.sendMessage("§aLore line §f" + (line + 1) + " §aremoved.");
                openLoreMenu(player, guiName, slot);
            }
        }
    }

    private static void handleActionsClick(Player player, String btn, GUIManager gm, GUI gui,
                                           GUIItem item, String guiName, int slot) {
        // A missing item falls back to the slot menu before any button is handled.
        if (item == null) {
            openSlotMenu(player, guiName, slot);
            return;
        }
        switch (btn) {
            case "back" -> openSlotMenu(player, guiName, slot);
            case "action_add" -> openActionTypePicker(player, guiName, slot);
            case "actions_clear" -> openConfirm(player, EditorMenuHolder.Type.CLEAR_ACTIONS_CONFIRM,
                    guiName, slot, 0, "§8Clear all actions?");
            default -> {
                if (btn.startsWith("action_item:")) {
                    // Format: action_item:<type>:<index>
                    String[] parts = btn.split(":", 3);
                    if (parts.length == 3) {
                        String type = parts[1];
                        try {
                            int idx = Integer.parseInt(parts[2]);
                            // Saves and reports only when removeAction returns true. A failed
                            // removal changes nothing.
                            if (item.removeAction(type, idx)) {
                                gm.saveGUIs();
                                player.sendMessage("§aRemoved §f" + type + " §aaction.");
                            }
                        } catch (NumberFormatException ignored) {}
                    }
                    // Always reopens the list, because per-type indexes shift after a removal and
                    // the old ids would point at the wrong values.
                    openActionsMenu(player, guiName, slot);
                }
            }
        }
    }

    private static void handleActionTypeClick(Player player, String btn, GUIManager gm, GUI gui,
                                              GUIItem item, String guiName, int slot) {
        // Back is handled before the item check, so it works even if the item is gone.
        if (btn.equals("back")) { openActionsMenu(player, guiName, slot); return; }
        // Any other id without the prefix does nothing.
        if (!btn.startsWith("action_type:")) return;
        if (item == null) { openSlotMenu(player, guiName, slot); return; }

        String type = btn.substring("action_type:".length());
        // Close needs no value, so it is added at once with an empty string instead of prompting
        // in chat.
        if (type.equals("close")) {
            item.addAction("close", "");
            gm.saveGUIs();
            player.sendMessage("§aAdded §fclose §aaction.");
            openActionsMenu(player, guiName, slot);
            return;
        }

        String header;
        String[] hints;
        // Each known type gets its own header and hints. Any other type falls back to a generic
        // prompt.
        switch (type) {
            case "console" -> { header = "§a§lAdd console action";
                hints = new String[]{"§7Type the command (no leading slash).", "§7Use §f[player] §7for the clicker's name.", "§7Example: §fgive [player] diamond 1"}; }
            case "player" -> { header = "§a§lAdd player action";
                hints = new String[]{"§7Type the command to run as the player.", "§7Example: §fspawn"}; }
            case "message" -> { header = "§a§lAdd message action";
                hints = new String[]{"§7Type the message to send.", "§7Use §f& §7for color codes.", "§7Example: §f&aWelcome [player]!"}; }
            case "broadcast" -> { header = "§a§lAdd broadcast action";
                hints = new String[]{"§7Type the message to broadcast.", "§7Example: §f&e[player] used a button!"}; }
            case "sound" -> { header = "§a§lAdd sound action";
                hints = new String[]{"§7Format: §fSOUND_NAME[:vol[:pitch]]", "§7Example: §fENTITY_PLAYER_LEVELUP:1:1"}; }
            case "open" -> { header = "§a§lAdd open action";
                hints = new String[]{"§7Type a GUI name.", "§7Or §fgui:player §7to open it for someone else.", "§7Example: §fmain_menu"}; }
            case "if" -> { header = "§a§lAdd if action";
                hints = new String[]{
                    "§7Format: §fvariable:operator:value:thenAction value:elseAction value",
                    "§7Example: §fpermission:equals:vip.access:message &aHi VIP:message &cNo VIP",
                    "§7Operators: §fequals, !=, contains, !contains, startswith, endswith, >, <, >=, <="
                }; }
            default -> { header = "§a§lAdd action"; hints = new String[]{"§7Type the value."}; }
        }

        // Builds the prompt as the header, then the hints, then a cancel line. Example: console's
        // three hints make five lines.
        String[] lines = new String[hints.length + 2];
        lines[0] = header;
        System.arraycopy(hints, 0, lines, 1, hints.length);
        lines[lines.length - 1] = "§7Type §fcancel §7to cancel.";

        // The chosen type goes into PendingInput, so the typed value can be stored under that
        // type.
        requestInput(player,
                new PendingInput(PendingInput.Type.ACTION_VALUE, guiName, slot, -1, type),
                lines);
    }

    // -----------------------------------------------------------------------
    // Pending-input flow
    // -----------------------------------------------------------------------

    public static void requestInput(Player player, PendingInput input, String... messages) {
        // Stores the pending input on the GUI manager for this player before closing the
        // inventory, so the player can type the value in chat. The prompt is framed between two
        // strikethrough rules and followed by a chime.
        VelvaDor.getInstance().getGuiManager().setPendingInput(player, input);
        player.closeInventory();
        player.sendMessage("§8§m                                        ");
        for (String msg : messages) {
            player.sendMessage(msg);
        }
        player.sendMessage("§8§m                                        ");
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.6f);
    }
}
