/*
 * Routes inventory clicks, drags and quits for both the plugin's configured GUIs and its in-game
 * editor. A click goes to EditorMenus when the top inventory's holder is an EditorMenuHolder.
 * Otherwise it goes to the editor grid when the player has an editing session and the view title
 * has the editing prefix. Otherwise it is matched against each GUI's placeholder-resolved title to
 * find the clicked GUIItem, whose actions processItemActions runs in order, recursing for "if"
 * branches whose conditions evaluateCondition decides. Editing state is kept in GUIManager,
 * fetched from the plugin on each event, and is ended when the player quits.
 */
package me.velvaDor.listeners;

import java.util.List;

import me.velvaDor.VelvaDor;
import me.velvaDor.gui.GUI;
import me.velvaDor.gui.GUIItem;
import me.velvaDor.gui.GUIManager;
import me.velvaDor.gui.editor.EditorMenuHolder;
import me.velvaDor.gui.editor.EditorMenus;
import me.velvaDor.utils.PlaceholderUtil;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class GUIListener implements Listener {
    
    private final VelvaDor plugin;
    
    public GUIListener(VelvaDor plugin) {
        this.plugin = plugin;
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Non-player clickers are ignored before any routing, including the editor-menu routing
        // below.
        if (!(event.getWhoClicked() instanceof Player)) return;

        // Editor menus take priority: they have their own holder-based routing.
        if (event.getView().getTopInventory().getHolder() instanceof EditorMenuHolder) {
            EditorMenus.handleClick(event);
            // EditorMenus.handleClick owns these menus, so returning here keeps the editing-grid
            // and GUI-title checks below from also acting on the same click.
            return;
        }

        Player player = (Player) event.getWhoClicked();
        GUIManager guiManager = plugin.getGuiManager();
        
        // Non-null only while the player has an editor session; the title test also requires the
        // open view to be the editing grid, so a player with a session who has some other GUI open
        // falls through to the normal GUI handling below.
        String editingGUI = guiManager.getEditingGUI(player);
        if (editingGUI != null) {
            if (event.getView().getTitle().startsWith("§8Editing: §7")) {
                // Cancelled before the inventory checks, so clicks in the player's own inventory
                // or outside the window also move nothing while the grid is open.
                event.setCancelled(true);
                if (event.getClickedInventory() == null)
                    return;
                if (event.getClickedInventory() != event.getView()
                        .getTopInventory())
                    return;

                // The slot index within the top inventory, e.g. 13 for the middle of the second
                // row of a 9-wide grid; it is stored on the session before the slot menu opens, so
                // later menus and chat prompts know which slot they edit.
                int slot = event.getSlot();
                guiManager.setEditingSlot(player, slot);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK,
                        0.5f, 1.4f);
                EditorMenus.openSlotMenu(player,
                        editingGUI, slot);
                return;
            }
        }
        
        String inventoryTitle = event.getView().getTitle();
        
        for (String guiName : guiManager.getGUINames()) {
            GUI gui = guiManager.getGUI(guiName);
            // The view title is compared with each GUI's title after placeholder substitution for
            // this player; if two GUIs resolve to the same title, the one getGUINames yields first
            // wins because of the break below.
            if (gui != null && inventoryTitle.equals(PlaceholderUtil.setPlaceholders(player, gui.getTitle()))) {
                event.setCancelled(true);
                
                if (event.getClickedInventory() == null) return;
                if (event.getClickedInventory() != event.getView().getTopInventory()) return;
                
                int slot = event.getSlot();
                // A click on an empty slot (no GUIItem) is still cancelled but runs nothing.
                GUIItem guiItem = gui.getItem(slot);
                
                if (guiItem != null) {
                    processItemActions(player, guiItem);
                }
                
                break;
            }
        }
    }
    
    /**
     * Runs every value of every action type on the item, in map order and list order, and is also
     * called recursively with a one-action GUIItem for each taken "if" branch.
     */
    private void processItemActions(Player player, GUIItem guiItem) {
        if (guiItem.getActions().isEmpty()) {
            return;
        }
        
        for (String actionType : guiItem.getActions().keySet()) {
            List<String> actionValues = guiItem.getActionValues(actionType);
            // A type with no values is skipped entirely, so even a "close" action needs at least
            // one value to run.
            if (actionValues == null || actionValues.isEmpty()) continue;
            
            for (String actionValue : actionValues) {
            
            // Обработка CLOSE отдельно (не требует value)
            if (actionType.equalsIgnoreCase("close")) {
                // Checked before the empty-value test, so a blank value still closes; close runs
                // once per value in its list.
                player.closeInventory();
                continue;
            }
            
            if (actionValue == null || actionValue.isEmpty()) {
                continue;
            }
            
            // Заменяем плейсхолдеры в значении действия
            actionValue = PlaceholderUtil.setPlaceholders(player, actionValue);
            
            try {
                // Type names match case-insensitively, e.g. "Console" and "CONSOLE" both reach the
                // console branch.
                switch (actionType.toLowerCase()) {
                    case "console":
                        // Заменяем плейсхолдеры %player%, [player] и %uuid% перед выполнением команды
                        String consoleCmd = actionValue
                            .replace("%player%", player.getName())
                            .replace("[player]", player.getName())
                            .replace("%uuid%", player.getUniqueId().toString());
                        // Runs as the console after substituting the clicker, e.g. "give %player%
                        // diamond 1" becomes a give command naming the clicking player.
                        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCmd);
                        break;
                    case "player":
                        // Заменяем [player] на имя игрока перед выполнением команды
                        String playerCmd = actionValue.replace("[player]", player.getName());
                        // The player is the sender, so the command is subject to that player's own
                        // permissions.
                        Bukkit.dispatchCommand(player, playerCmd);
                        break;
                    // Both message and broadcast turn & colour codes into §, e.g. "&aHello" is
                    // sent as green text.
                    case "message":
                        // Заменяем [player] на имя игрока перед отправкой сообщения
                        player.sendMessage(actionValue.replace("&", "§")
                            .replace("[player]", player.getName()));
                        break;
                    case "broadcast":
                        // Заменяем плейсхолдеры перед отправкой сообщения
                        Bukkit.broadcastMessage(actionValue.replace("&", "§")
                            .replace("%player%", player.getName())
                            .replace("[player]", player.getName()));
                        break;
                    case "sound":
                        try {
                            // Format is NAME[:volume[:pitch]], e.g. "ui_button_click:0.5:2" plays
                            // UI_BUTTON_CLICK at volume 0.5 and pitch 2.0; omitted parts stay 1.0,
                            // and an unknown name or non-numeric part only logs a warning.
                            String[] soundData = actionValue.split(":");
                            Sound sound = Sound.valueOf(soundData[0].toUpperCase());
                            float volume = 1.0f;
                            float pitch = 1.0f;
                            
                            if (soundData.length > 1) {
                                volume = Float.parseFloat(soundData[1]);
                            }
                            if (soundData.length > 2) {
                                pitch = Float.parseFloat(soundData[2]);
                            }
                            
                            player.playSound(player.getLocation(), sound, volume, pitch);
                        } catch (Exception e) {
                            plugin.getLogger().warning("Invalid sound format: " + actionValue);
                        }
                        break;
                    case "open":
                        // Закрываем текущее окно и открываем новое после следующего тика
                        player.closeInventory();
                        final String finalActionValue = actionValue;
                        // The open runs one tick (1L) later, after the close above and outside the
                        // current click event.
                        Bukkit.getScheduler().runTaskLater(plugin, () -> {
                            // Проверяем, есть ли указание игрока (формат gui:player)
                            String targetGui = finalActionValue;
                            String targetPlayer = player.getName();
                            
                            // "gui:name" targets another player, e.g. "shop:OtherPlayer" opens
                            // shop for that player and reports back to the clicker; limit 2 leaves
                            // any further colons in the player part.
                            if (finalActionValue.contains(":")) {
                                String[] parts = finalActionValue.split(":", 2);
                                targetGui = parts[0];
                                targetPlayer = parts[1];
                            }
                            
                            // Если указан другой игрок и он онлайн, открываем GUI для него
                            if (!targetPlayer.equals(player.getName())) {
                                // Naming the clicker itself takes the else branch, the same as
                                // giving no colon.
                                Player target = Bukkit.getPlayer(targetPlayer);
                                if (target != null && target.isOnline()) {
                                    plugin.getGuiManager().openGUI(target, targetGui);
                                    player.sendMessage("§aOpened GUI '" + targetGui + "' for " + target.getName());
                                } else {
                                    player.sendMessage("§cPlayer " + targetPlayer + " not found or not online!");
                                }
                            } else {
                                plugin.getGuiManager().openGUI(player, targetGui);
                            }
                        }, 1L);
                        break;
                    case "if":
                        // Формат: if:<значение>:<оператор>:<условие>:<действие_если_истина>:<действие_если_ложь>
                        // Пример: if:%player_health%:>=:10:console=give %player% diamond 1:message=&cНедостаточно здоровья!
                        // Пример с пустым действием else: if:%player_health%:>=:10:console=give %player% diamond 1:
                        String[] ifParts = actionValue.split(":", -1); // -1 чтобы сохранить пустые части
                        // Limit -1 keeps trailing empty fields, so "x:>=:10:console=say hi:"
                        // yields five parts with an empty else branch; fewer than three parts
                        // skips the action silently. Placeholders were already substituted above,
                        // so e.g. "%player_health%:>=:10:message=ok:message=no" can arrive as
                        // "20.0:>=:10:message=ok:message=no", giving variable "20.0", operator
                        // ">=", value "10".
                        if (ifParts.length < 3) {
                            break;
                        }
                        
                        String variable = ifParts[0]; // Значение из плейсхолдера или другое
                        String operator = ifParts[1]; // Оператор сравнения
                        String value = ifParts[2];     // Значение для сравнения
                        String thenAction = ifParts.length > 3 ? ifParts[3] : "";      // Действие если истина
                        String elseAction = ifParts.length > 4 ? ifParts[4] : "";       // Действие если ложь
                        
                        // Continuing the example, 20.0 >= 10 is true, so "message=ok" runs and
                        // "message=no" is ignored.
                        boolean conditionMet = evaluateCondition(player, variable, operator, value);
                        
                        if (conditionMet && !thenAction.isEmpty()) {
                            // Two branch syntaxes: "type=value" splits on the first '=', e.g.
                            // "console=give %player% diamond 1"; otherwise the first space
                            // separates them, e.g. "message hello". Either way a throwaway GUIItem
                            // holding only that action is processed recursively, so any action
                            // type, a nested if included, can serve as a branch.
                            if (thenAction.contains("=")) {
                                String[] actionParts = thenAction.split("=", 2);
                                if (actionParts.length == 2) {
                                    GUIItem thenItem = new GUIItem(guiItem.getMaterial(), "", null);
                                    thenItem.addAction(actionParts[0], actionParts[1]);
                                    processItemActions(player, thenItem);
                                }
                            } else {
                                String[] actionParts = thenAction.split(" ", 2);
                                // Always true after a split; a branch with no space becomes a type
                                // with an empty value, which the recursive call skips unless the
                                // type is close.
                                if (actionParts.length >= 1) {
                                    String thenActionType = actionParts[0];
                                    String thenActionVal = actionParts.length > 1 ? actionParts[1] : "";
                                    GUIItem thenItem = new GUIItem(guiItem.getMaterial(), "", null);
                                    thenItem.addAction(thenActionType, thenActionVal);
                                    processItemActions(player, thenItem);
                                }
                            }
                        } else if (!conditionMet && !elseAction.isEmpty()) {
                            // Parsed exactly like the then branch above.
                            if (elseAction.contains("=")) {
                                String[] actionParts = elseAction.split("=", 2);
                                if (actionParts.length == 2) {
                                    GUIItem elseItem = new GUIItem(guiItem.getMaterial(), "", null);
                                    elseItem.addAction(actionParts[0], actionParts[1]);
                                    processItemActions(player, elseItem);
                                }
                            } else {
                                String[] actionParts = elseAction.split(" ", 2);
                                if (actionParts.length >= 1) {
                                    String elseActionType = actionParts[0];
                                    String elseActionVal = actionParts.length > 1 ? actionParts[1] : "";
                                    GUIItem elseItem = new GUIItem(guiItem.getMaterial(), "", null);
                                    elseItem.addAction(elseActionType, elseActionVal);
                                    processItemActions(player, elseItem);
                                }
                            }
                        }
                        break;
                    default:
                        // Logged once per value of the unknown type.
                        plugin.getLogger().warning("Unknown action type: " + actionType);
                        break;
                }
            } catch (Exception e) {
                // Caught per value, so one failing command or bad value does not stop the
                // remaining values and types.
                plugin.getLogger().warning("Error processing action " + actionType + ": " + e.getMessage());
            }
            } // end for loop
        } // end for actions loop
    }
    
    /**
     * Проверяет условие между значением из плейсхолдера и другим значением
     * @param player Игрок
     * @param variable Значение (может быть плейсхолдером PlaceholderAPI или другим)
     * @param operator Оператор сравнения (==, !=, >, <, >=, <=, contains, startswith, endswith)
     * @param value Значение для сравнения
     * @return true если условие выполнено
     */
    private boolean evaluateCondition(Player player, String variable, String operator, String value) {
        // Stays empty when a %...% placeholder is unresolved, which makes numeric operators fail
        // to parse and return false, while != against any non-empty value returns true.
        String actualValue = "";
        
        // Определяем тип переменной
        if (variable.startsWith("%") && variable.endsWith("%")) {
            // PlaceholderAPI placeholder
            actualValue = PlaceholderUtil.setPlaceholders(player, variable);
            plugin.getLogger().info("PlaceholderAPI variable: " + variable);
            plugin.getLogger().info("Resolved value: " + actualValue);
            
            // Если плейсхолдер не был обработан, логируем предупреждение
            if (actualValue.equals(variable)) {
                plugin.getLogger().warning("Placeholder not processed: " + variable);
                actualValue = "";
            }
        } else {
            // Другие переменные
            switch (variable.toLowerCase()) {
                case "permission":
                    // Проверка permission - значение для сравнения это название permission
                    // Используем isPermissionSet чтобы проверить явное присваивание пермишна
                    boolean isPermissionExplicitlySet = player.isPermissionSet(value);
                    boolean hasPermission = player.hasPermission(value);
                    if (operator.equalsIgnoreCase("equals") || operator.equals("==")) {
                        return hasPermission;
                    } else if (operator.equalsIgnoreCase("!equals") || operator.equals("!=")) {
                        // Если пермишн не был явно присвоен, то !equals всегда true
                        if (!isPermissionExplicitlySet) {
                            return true;
                        }
                        return !hasPermission;
                    }
                    actualValue = hasPermission ? "true" : "false";
                    break;
                case "world":
                    // World names compare case-insensitively, so "world:==:WORLD_NETHER" matches a
                    // world named world_nether; operators not listed here fall through with the
                    // world name as actualValue.
                    String worldName = player.getWorld().getName();
                    if (operator.equalsIgnoreCase("equals") || operator.equals("==")) {
                        return worldName.equalsIgnoreCase(value);
                    } else if (operator.equalsIgnoreCase("!equals") || operator.equals("!=")) {
                        return !worldName.equalsIgnoreCase(value);
                    } else if (operator.equalsIgnoreCase("contains")) {
                        return worldName.toLowerCase().contains(value.toLowerCase());
                    } else if (operator.equalsIgnoreCase("!contains")) {
                        return !worldName.toLowerCase().contains(value.toLowerCase());
                    } else if (operator.equalsIgnoreCase("startswith")) {
                        return worldName.toLowerCase().startsWith(value.toLowerCase());
                    } else if (operator.equalsIgnoreCase("endswith")) {
                        return worldName.toLowerCase().endsWith(value.toLowerCase());
                    }
                    actualValue = worldName;
                    break;
                default:
                    // Пытаемся использовать PlaceholderAPI без % (например, player_health -> %player_health%)
                    String placeholderWithPercent = "%" + variable + "%";
                    // Bare names are retried wrapped in %; if that text comes back unchanged the
                    // literal itself is used, so "5:<:10" compares 5 with 10 and is true when
                    // nothing resolves %5%.
                    String processed = PlaceholderUtil.setPlaceholders(player, placeholderWithPercent);
                    if (!processed.equals(placeholderWithPercent)) {
                        actualValue = processed;
                    } else {
                        actualValue = variable;
                    }
                    break;
            }
        }
        
        // Заменяем плейсхолдеры в value
        value = PlaceholderUtil.setPlaceholders(player, value);
        
        // Логируем для отладки
        plugin.getLogger().info("Condition: " + actualValue + " " + operator + " " + value);
        
        // Применяем оператор
        switch (operator.toLowerCase()) {
            // Operators match case-insensitively and text comparisons ignore case; numeric ones
            // parse both sides as double, e.g. "19.5" > "10" is true, and any unparsable side
            // gives false.
            case "==":
            case "equals":
                return actualValue.equalsIgnoreCase(value);
            case "!=":
            case "!equals":
                return !actualValue.equalsIgnoreCase(value);
            case ">":
                try {
                    double actual = Double.parseDouble(actualValue);
                    double expected = Double.parseDouble(value);
                    return actual > expected;
                } catch (NumberFormatException e) {
                    return false;
                }
            case "<":
                try {
                    double actual = Double.parseDouble(actualValue);
                    double expected = Double.parseDouble(value);
                    return actual < expected;
                } catch (NumberFormatException e) {
                    return false;
                }
            case ">=":
                try {
                    double actual = Double.parseDouble(actualValue);
                    double expected = Double.parseDouble(value);
                    return actual >= expected;
                } catch (NumberFormatException e) {
                    return false;
                }
            case "<=":
                try {
                    double actual = Double.parseDouble(actualValue);
                    double expected = Double.parseDouble(value);
                    return actual <= expected;
                } catch (NumberFormatException e) {
                    return false;
                }
            case "contains":
                return actualValue.toLowerCase().contains(value.toLowerCase());
            case "!contains":
                return !actualValue.toLowerCase().contains(value.toLowerCase());
            case "startswith":
                return actualValue.toLowerCase().startsWith(value.toLowerCase());
            case "endswith":
                return actualValue.toLowerCase().endsWith(value.toLowerCase());
        }
        
        // An unrecognised operator, e.g. "=>", makes the condition false.
        return false;
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        
        Player player = (Player) event.getPlayer();
        GUIManager guiManager = plugin.getGuiManager();
        
        if (event.getView().getTitle().startsWith("§8Editing: §7")) {
            return;
        }
        
        String inventoryTitle = event.getView().getTitle();
        
        for (String guiName : guiManager.getGUINames()) {
            GUI gui = guiManager.getGUI(guiName);
            if (gui != null && inventoryTitle.equals(PlaceholderUtil.setPlaceholders(player, gui.getTitle()))) {
                return;
            }
        }
    }
    
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Block drags inside editor menus so items can't be displaced.
        if (event.getView().getTopInventory().getHolder()
                instanceof EditorMenuHolder) {
            // Checked before the Player test, so drags in editor menus are blocked for any entity.
            event.setCancelled(true);
            return;
        }
        // The editing grid is recognised only by its title prefix.
        if (event.getView().getTitle().startsWith("§8Editing: §7")) {
            event.setCancelled(true);
            return;
        }

        if (!(event.getWhoClicked() instanceof Player)) return;
        
        Player player = (Player) event.getWhoClicked();
        String inventoryTitle = event.getView().getTitle();
        
        for (String guiName : plugin.getGuiManager().getGUINames()) {
            GUI gui = plugin.getGuiManager().getGUI(guiName);
            // Uses the same title matching as clicks; any drag in a matched GUI view is cancelled,
            // including one confined to the player's own inventory.
            if (gui != null && inventoryTitle.equals(PlaceholderUtil.setPlaceholders(player, gui.getTitle()))) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Ends the player's editor session so GUIManager's editing state does not outlive the
        // player's connection.
        plugin.getGuiManager().stopEditing(player);
    }
}
