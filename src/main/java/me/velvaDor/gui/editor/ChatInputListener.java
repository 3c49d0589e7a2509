/*
 * Routes a player's next chat message into the GUI editor whenever GUIManager holds a PendingInput
 * for them. onChat cancels the message on the async chat thread and schedules handleInput on the
 * main thread. handleInput first clears the pending state, then applies the text to the recorded
 * GUI slot according to the input type, saves all GUIs and reopens the matching editor menu. The
 * pending-input state in GUIManager is shared between chat, quit and editor code, and onQuit
 * clears it when the player leaves.
 */
package me.velvaDor.gui.editor;

import java.util.ArrayList;
import java.util.List;

import me.velvaDor.VelvaDor;
import me.velvaDor.gui.GUI;
import me.velvaDor.gui.GUIItem;
import me.velvaDor.gui.GUIManager;
import me.velvaDor.utils.PlaceholderUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Captures the player's next chat message while a {@link PendingInput} is
 * registered for them in {@link GUIManager}. The chat event is cancelled and
 * the resulting action is dispatched back on the main thread (Bukkit APIs
 * are not safe to call from the async chat thread).
 */
public class ChatInputListener implements Listener {

    private final VelvaDor plugin;

    public ChatInputListener(VelvaDor plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST runs this handler before other listeners, and ignoreCancelled = false means the
     * message is still captured even if another plugin already cancelled the event.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PendingInput pending =
                plugin.getGuiManager().getPendingInput(player);
        if (pending == null) {
            return;
        }

        // Consume the message so it never reaches the public chat.
        event.setCancelled(true);

        // The text is copied out before scheduling so the main-thread task never touches the async
        // event object.
        final String message = event.getMessage();
        // Apply the change on the main thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // The player may have left between chatting and the task running, so the pending state
            // is dropped instead of reopening a menu for an offline player.
            if (!player.isOnline()) {
                plugin.getGuiManager().clearPendingInput(player);
                return;
            }
            handleInput(player, pending, message);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removes any prompt still open so no pending input remains for a player who has left.
        plugin.getGuiManager().clearPendingInput(event.getPlayer());
    }

    /**
     * Applies the player's chat message to the slot recorded in the pending
     * input, then reopens the matching editor menu.
     */
    private void handleInput(final Player player, final PendingInput pending,
            final String message) {
        GUIManager gm = plugin.getGuiManager();
        // Cleared before any branch, so each prompt consumes exactly one message; error paths also
        // leave normal chat working unless a reopened menu registers new input.
        gm.clearPendingInput(player);

        // The match ignores case, so "CANCEL" also aborts; nothing is saved and reopenContext
        // returns to the menu the prompt came from.
        if (message.equalsIgnoreCase("cancel")) {
            player.sendMessage("§7Cancelled.");
            reopenContext(player, pending);
            return;
        }

        GUI gui = gm.getGUI(pending.getGuiName());
        // The GUI may have been removed while the player was typing; no menu is reopened because
        // there is nothing left to return to.
        if (gui == null) {
            player.sendMessage("§cThe GUI no longer exists.");
            return;
        }

        int slot = pending.getSlot();
        GUIItem item = gui.getItem(slot);

        switch (pending.getType()) {
            case RENAME:
                if (item == null) {
                    player.sendMessage("§cThis slot is empty. Set a material first.");
                    EditorMenus.openSlotMenu(player, pending.getGuiName(), slot);
                    return;
                }
                // Every '&' becomes '§', so "&aShop" is stored as the coloured name "§aShop".
                item.setDisplayName(message.replace("&", "§"));
                gm.saveGUIs();
                player.sendMessage("§aDisplay name updated.");
                EditorMenus.openSlotMenu(player, pending.getGuiName(), slot);
                break;
            case MATERIAL:
                String input = message.trim();
                Material direct = PlaceholderUtil.getMaterial(input);
                // Any '%' marks the input as a placeholder, even if it later resolves to nothing
                // for this player.
                boolean isPlaceholder = input.contains("%");
                if (direct == null && !isPlaceholder) {
                    player.sendMessage("§cInvalid material or placeholder: §f" + input);
                    EditorMenus.openSlotMenu(player, pending.getGuiName(), slot);
                    return;
                }
                // Plain names use the material directly; placeholders are
                // resolved for this player to get a preview material.
                Material previewMat = direct != null ? direct
                        : PlaceholderUtil.getMaterialForPlayer(player, input);
                // For an empty slot a new item is created with the raw input as its material text
                // and the preview material as its icon, falling back to STONE when a placeholder
                // resolves to nothing.
                if (item == null) {
                    Material fallback = previewMat != null ? previewMat : Material.STONE;
                    item = new GUIItem(input, fallback, "", new ArrayList<>());
                    gui.setItem(slot, item);
                } else {
                    // The raw input is stored rather than the resolved material, so placeholders
                    // keep resolving per player.
                    item.setMaterial(input);
                }
                gm.saveGUIs();
                // Only placeholder input that is not itself a plain material name gets the preview
                // message.
                if (isPlaceholder && direct == null) {
                    String previewName = previewMat != null ? previewMat.name() : "unresolved";
                    player.sendMessage("§aMaterial set to placeholder §f" + input
                            + " §7(resolves per player, currently §f" + previewName + "§7).");
                } else {
                    player.sendMessage("§aMaterial set to §f" + input + "§a.");
                }
                EditorMenus.openSlotMenu(player, pending.getGuiName(), slot);
                break;
            case LORE_ADD:
                if (item == null) {
                    EditorMenus.openSlotMenu(player, pending.getGuiName(), slot);
                    return;
                }
                item.getLore().add(message.replace("&", "§"));
                gm.saveGUIs();
                player.sendMessage("§aLore line added.");
                EditorMenus.openLoreMenu(player, pending.getGuiName(), slot);
                break;
            case LORE_EDIT:
                if (item == null) {
                    EditorMenus.openSlotMenu(player, pending.getGuiName(), slot);
                    return;
                }
                int line = pending.getLoreLine();
                List<String> lore = item.getLore();
                if (line >= 0 && line < lore.size()) {
                    lore.set(line, message.replace("&", "§"));
                    gm.saveGUIs();
                    player.sendMessage("§aLore line §f" + (line + 1) + " §aupdated.");
                } else {
                    player.sendMessage("§cThat lore line no longer exists.");
                }
                EditorMenus.openLoreMenu(player, pending.getGuiName(), slot);
                break;
            case ACTION_VALUE:
                if (item == null) {
                    EditorMenus.openSlotMenu(player, pending.getGuiName(), slot);
                    return;
                }
                String type = pending.getActionType();
                // The action value is stored verbatim, without the '&' to '§' conversion used for
                // names and lore.
                item.addAction(type, message);
                gm.saveGUIs();
                // Messages longer than 50 characters are cut to 47 plus "...", so a 60-character
                // value previews as exactly 50 characters.
                String preview = message.length() > 50
                        ? message.substring(0, 47) + "..."
                        : message;
                player.sendMessage("§aAdded §f" + type + " §a→ §f" + preview);
                EditorMenus.openActionsMenu(player, pending.getGuiName(), slot);
                break;
        }
    }

    /**
     * Maps each input type to the same menu the success path reopens, so cancelling lands the
     * player where the prompt started.
     */
    private void reopenContext(Player player, PendingInput pending) {
        switch (pending.getType()) {
            case RENAME:
            case MATERIAL:
                EditorMenus.openSlotMenu(player,
                        pending.getGuiName(), pending.getSlot());
                break;
            case LORE_ADD:
            case LORE_EDIT:
                EditorMenus.openLoreMenu(player,
                        pending.getGuiName(), pending.getSlot());
                break;
            case ACTION_VALUE:
                EditorMenus.openActionsMenu(player,
                        pending.getGuiName(), pending.getSlot());
                break;
        }
    }
}
