/*
 * Parses the arguments of the /gui command and suggests completions for it, turning each
 * subcommand into calls on the GUIManager the plugin holds. Create, delete, list, show and reload
 * act on whole GUIs. Edit goes from a GUI name to a slot, then to the GUIItem in that slot, and
 * changes its material, name, lore or actions. Every change made through edit is followed by
 * saveGUIs, and before any subcommand runs, edit records the player's editing GUI and slot in the
 * manager. Action lines are numbered across all action types in the order getActions yields its
 * keys, and the list, remove and tab-completion code all count them that way.
 */
package me.velvaDor.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import me.velvaDor.VelvaDor;
import me.velvaDor.gui.GUI;
import me.velvaDor.gui.GUIItem;
import me.velvaDor.gui.GUIManager;
import me.velvaDor.utils.PlaceholderUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Acts as both executor and tab completer for the same command. It keeps no state of its own
 * beyond the plugin reference, and fetches the GUIManager from the plugin on each call.
 */
public class GUICommand implements CommandExecutor, TabCompleter {
    /**
     * Source of the GUIManager, of the logger used when a reload fails, and of the plugin
     * description whose version the help menu prints.
     */
    private final VelvaDor plugin;

    public GUICommand(VelvaDor plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // velvador.command gates every subcommand. Each subcommand then checks its own node as
        // well, so a sender needs both.
        if (!sender.hasPermission("velvador.command")) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        // With no arguments, or with an unknown first argument in the default branch, the sender
        // gets the help menu, filtered by their permissions.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        GUIManager guiManager = plugin.getGuiManager();

        switch (args[0].toLowerCase()) {
            case "create":
                if (!sender.hasPermission("velvador.create")) {
                    sender.sendMessage("§cYou don't have permission to create GUIs.");
                    return true;
                }

                // At least a name and one title word are required. The player check comes after
                // this usage check, so a console sender with too few arguments still sees the
                // usage lines.
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /gui create <name> <title> [size]");
                    sender.sendMessage("§7- name: A unique identifier for the GUI");
                    sender.sendMessage("§7- title: The display title (supports color codes)");
                    sender.sendMessage("§7- size: Optional inventory size (9, 18, 27, 36, 45, 54)");
                    return true;
                }

                if (!(sender instanceof Player)) {
                    sender.sendMessage("§cOnly players can create GUIs.");
                    return true;
                }

                String name = args[1];
                StringBuilder titleBuilder = new StringBuilder();

                // Every argument from the third up to, but not including, the last is joined into
                // the title with a trailing space each. The last argument is decided below, since
                // it may be a size. Example: /gui create shop &6Shop Menu 54 gives five arguments,
                // so this loop appends &6Shop and Menu.
                for (int i = 2; i < args.length - 1; i++) {
                    titleBuilder.append(args[i]).append(" ");
                }

                // The last argument counts as a size only when there are at least four arguments
                // and it is all digits. In the example, 54 qualifies, giving the title &6Shop Menu
                // and size 54. With /gui create shop 27 there are only three arguments, so 27
                // becomes the title and the size defaults. createGUI receives the number as typed.
                if (args.length > 3 && args[args.length - 1].matches("\\d+")) {
                    int size = Integer.parseInt(args[args.length - 1]);
                    String title = titleBuilder.toString().trim();

                    // A false result from createGUI is reported as a name clash; this branch has
                    // no other failure message.
                    if (guiManager.createGUI(name, title, size)) {
                        sender.sendMessage("§aGUI '" + name + "' created successfully!");
                    } else {
                        sender.sendMessage("§cA GUI with that name already exists!");
                    }
                } else {
                    // Otherwise the last argument is one more title word, and the GUI gets the
                    // default size of 27, three rows of nine.
                    titleBuilder.append(args[args.length - 1]);
                    String title = titleBuilder.toString().trim();

                    if (guiManager.createGUI(name, title, 27)) {
                        sender.sendMessage("§aGUI '" + name + "' created successfully!");
                    } else {
                        sender.sendMessage("§cA GUI with that name already exists!");
                    }
                }
                break;

            case "edit":
                if (!sender.hasPermission("velvador.edit")) {
                    sender.sendMessage("§cYou don't have permission to edit GUIs.");
                    return true;
                }

                // Edit has three shapes. A name alone opens the editor, a name and a slot select
                // that slot, and a name, slot and subcommand change the item in the slot.
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /gui edit <name> [slot] [subcommand] [args]");
                    sender.sendMessage("§7Subcommands:");
                    sender.sendMessage("§7- item <material>: Set the item in the slot");
                    sender.sendMessage("§7- name <text>: Set the item's display name");
                    sender.sendMessage("§7- lore <add|set|clear>: Modify item's lore");
                    sender.sendMessage("§7- action <add|remove|list>: Modify item's actions");
                    sender.sendMessage("§7- clear: Remove all settings from the slot");
                    return true;
                }

                if (!(sender instanceof Player)) {
                    sender.sendMessage("§cOnly players can edit GUIs.");
                    return true;
                }

                Player player = (Player) sender;
                String editName = args[1];

                // A bare /gui edit <name> hands off to the manager's editor view; whether the GUI
                // exists is left to openGUIEditor.
                if (args.length == 2) {
                    guiManager.openGUIEditor(player, editName);
                    return true;
                }

                // A third argument that is not all digits goes to the else branch at the end of
                // this case, which prints usage.
                if (args.length >= 3 && args[2].matches("\\d+")) {
                    int slot = Integer.parseInt(args[2]);
                    GUI gui = guiManager.getGUI(editName);

                    if (gui == null) {
                        sender.sendMessage("§cGUI not found!");
                        return true;
                    }

                    // Slots are zero-based, so a 27-slot GUI accepts 0 to 26, and the message
                    // prints that upper bound as size minus one.
                    if (slot < 0 || slot >= gui.getSize()) {
                        sender.sendMessage("§cInvalid slot number! Must be between 0 and " + (gui.getSize() - 1));
                        return true;
                    }

                    // The editing GUI and slot are stored in the manager for this player before
                    // any subcommand runs, even when that subcommand later fails its own usage
                    // check. As a result, this state follows the last valid slot named.
                    guiManager.setEditing(player, editName);
                    guiManager.setEditingSlot(player, slot);

                    // With only a slot given, the command just selects it and prints how to
                    // continue.
                    if (args.length == 3) {
                        sender.sendMessage("§aEditing GUI '" + editName + "' at slot " + slot);
                        sender.sendMessage("§7Use /gui edit " + editName + " " + slot + " <item|name|lore|action|clear> to edit this slot");
                        return true;
                    }

                    if (args.length < 4) {
                        sender.sendMessage("§cUsage: /gui edit <name> <slot> <subcommand> [arguments]");
                        return true;
                    }

                    GUIItem slotItem = gui.getItem(slot);

                    // Only the item subcommand may run on an empty slot, since it is the one that
                    // creates the GUIItem. Every other subcommand, clear included, needs an
                    // existing item and stops here otherwise.
                    if (slotItem == null && !args[3].equalsIgnoreCase("item")) {
                        sender.sendMessage("§cThere's no item in this slot yet. Use /gui edit " + editName + " " + slot + " item <material> first.");
                        return true;
                    }

                    // Subcommands match ignoring case. saveGUIs runs only on paths that changed
                    // the item; usage errors return before it.
                    switch (args[3].toLowerCase()) {
                        case "item":
                            if (args.length < 5) {
                                sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " item <material|%placeholder%>");
                                return true;
                            }

                            String materialName = args[4];
                            // PlaceholderUtil decides whether the argument is a plain material
                            // name or a placeholder. A null result is the only failure signal this
                            // code checks.
                            Material material = PlaceholderUtil.getMaterial(materialName);

                            if (material == null) {
                                sender.sendMessage("§cInvalid material or placeholder: " + materialName);
                                sender.sendMessage("§7Use a valid material name or placeholder (e.g., %dynamic_material%)");
                                return true;
                            }

                            // A new item takes the typed text, prefixed with the white colour
                            // code, as its display name, and an empty ArrayList as its lore. For
                            // an existing item only setMaterial is called.
                            GUIItem item = gui.getItem(slot);
                            if (item == null) {
                                item = new GUIItem(material, "§f" + materialName, new ArrayList<>());
                                gui.setItem(slot, item);
                            } else {
                                item.setMaterial(material);
                            }

                            guiManager.saveGUIs();
                            // Input starting with % is echoed as typed; otherwise the enum name of
                            // the resolved material is shown.
                            sender.sendMessage("§aSet material to " + (materialName.startsWith("%") ? materialName : material.name()));
                            break;

                        case "name":
                            if (args.length < 5) {
                                sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " name <name>");
                                return true;
                            }

                            slotItem = gui.getItem(slot);
                            if (slotItem == null) {
                                sender.sendMessage("§cThis slot is empty! Set an item first using /gui edit " + editName + " " + slot + " item <material>");
                                return true;
                            }

                            StringBuilder nameBuilder = new StringBuilder();
                            // All words from the fifth argument on are joined with single spaces.
                            // Then every & becomes the section sign used for colour codes.
                            // Example: name &aBuy &lNow gives §aBuy §lNow. A literal & cannot be
                            // kept, since each one is replaced.
                            for (int i = 4; i < args.length; i++) {
                                nameBuilder.append(args[i]).append(" ");
                            }
                            String displayName = nameBuilder.toString().trim().replace("&", "§");
                            slotItem.setDisplayName(displayName);
                            guiManager.saveGUIs();
                            // §r after the green prefix resets formatting, so the name shows in
                            // its own colours.
                            sender.sendMessage("§aSet display name to: §r" + displayName);
                            break;

                        case "lore":
                            if (args.length < 5) {
                                sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " lore <add|set|clear> [line] [text]");
                                return true;
                            }

                            slotItem = gui.getItem(slot);
                            if (slotItem == null) {
                                sender.sendMessage("§cThis slot is empty! Set an item first using /gui edit " + editName + " " + slot + " item <material>");
                                return true;
                            }

                            switch (args[4].toLowerCase()) {
                                case "add":
                                    if (args.length < 6) {
                                        sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " lore add <text>");
                                        return true;
                                    }
                                    // Lore add takes the rest of the line as one new last line,
                                    // with the same & conversion as names. It appends to the list
                                    // that getLore returns, with no setLore call afterwards.
                                    StringBuilder loreBuilder = new StringBuilder();
                                    for (int i = 5; i < args.length; i++) {
                                        loreBuilder.append(args[i]).append(" ");
                                    }
                                    String loreText = loreBuilder.toString().trim().replace("&", "§");
                                    slotItem.getLore().add(loreText);
                                    guiManager.saveGUIs();
                                    sender.sendMessage("§aAdded lore line: §r" + loreText);
                                    break;

                                case "set":
                                    if (args.length < 7) {
                                        sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " lore set <line> <text>");
                                        return true;
                                    }
                                    int lineIndex;
                                    try {
                                        lineIndex = Integer.parseInt(args[5]) - 1;
                                    } catch (NumberFormatException e) {
                                        sender.sendMessage("§cInvalid line number!");
                                        return true;
                                    }
                                    List<String> loreLines = slotItem.getLore();
                                    // Only existing lines can be replaced, never appended. For a
                                    // three-line lore the valid input is 1 to 3; with empty lore
                                    // the message reads 1-0 and every number is rejected.
                                    if (lineIndex < 0 || lineIndex >= loreLines.size()) {
                                        sender.sendMessage("§cLine index out of bounds! Valid range: 1-" + loreLines.size());
                                        return true;
                                    }
                                    StringBuilder setLoreBuilder = new StringBuilder();
                                    // The text starts at the seventh argument, because the sixth
                                    // is the line number.
                                    for (int i = 6; i < args.length; i++) {
                                        setLoreBuilder.append(args[i]).append(" ");
                                    }
                                    String setLoreText = setLoreBuilder.toString().trim().replace("&", "§");
                                    loreLines.set(lineIndex, setLoreText);
                                    guiManager.saveGUIs();
                                    sender.sendMessage("§aSet lore line " + (lineIndex + 1) + " to: §r" + setLoreText);
                                    break;

                                case "clear":
                                    // Clearing installs a fresh empty list rather than emptying
                                    // the current one.
                                    slotItem.setLore(new ArrayList<>());
                                    guiManager.saveGUIs();
                                    sender.sendMessage("§aCleared all lore lines");
                                    break;

                                default:
                                    sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " lore <add|set|clear> [line] [text]");
                                    break;
                            }
                            break;

                        case "action":
                            if (args.length < 5) {
                                sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " action <add|remove|list> [type] [value]");
                                sendActionHelp(sender);
                                return true;
                            }

                            switch (args[4].toLowerCase()) {
                                case "add":
                                    if (args.length < 7) {
                                        // Add needs a type and a value, seven arguments in all,
                                        // with one exception: close alone, at six arguments, is
                                        // stored with an empty value. Close followed by more words
                                        // goes down the normal path and keeps those words as its
                                        // value.
                                        if (args.length == 6 && args[5].equalsIgnoreCase("close")) {
                                            slotItem.addAction("close", "");
                                            guiManager.saveGUIs();
                                            sender.sendMessage("§aAdded action: §fclose §7(closes inventory)");
                                            return true;
                                        }
                                        sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " action add <type> <value>");
                                        sendActionHelp(sender);
                                        return true;
                                    }

                                    // The type is lowercased before storage, so Message and
                                    // message land under the same key. The value keeps its case
                                    // and is the rest of the line joined with single spaces.
                                    String actionType = args[5].toLowerCase();
                                    
                                    StringBuilder valueBuilder = new StringBuilder();
                                    for (int i = 6; i < args.length; i++) {
                                        valueBuilder.append(args[i]).append(" ");
                                    }
                                    String actionValue = valueBuilder.toString().trim();
                                    
                                    // For if actions, the spaced form typed in chat is rebuilt
                                    // into the colon-separated form
                                    // variable:operator:value:then[:else] that the help text
                                    // shows. Splitting on single spaces undoes the single-space
                                    // join above.
                                    if (actionType.equals("if")) {
                                        String[] parts = actionValue.split(" ");
                                        
                                        // Fewer than three words means there is no full condition,
                                        // so nothing is stored. With exactly three words the block
                                        // below is skipped, and the value is stored
                                        // space-separated as typed.
                                        if (parts.length < 3) {
                                            sender.sendMessage("§cInvalid if statement format. Usage: if <variable> <operator> <value> <then_action> [<else_action>]");
                                            sendActionHelp(sender);
                                            return true;
                                        }
                                        
                                        String variable = parts[0];
                                        String operator = parts[1];
                                        String value = parts[2];
                                        
                                        StringBuilder thenActionBuilder = new StringBuilder();
                                        // i walks the words after the condition. The first of them
                                        // is always taken as the then action type, whatever it is.
                                        int i = 3;
                                        String thenActionType = null;
                                        
                                        if (i < parts.length) {
                                            thenActionType = parts[i++];
                                            StringBuilder thenValueBuilder = new StringBuilder();
                                            
                                            boolean foundElseAction = false;
                                            int elseStart = -1;
                                            
                                            // An explicit ':' already separates the then action from the else action
                                            for (int j = i; j < parts.length && !actionValue.contains(":"); j++) {
                                                // The first later word that equals an action type
                                                // name, in any case, starts the else branch.
                                                // Example: for the words permission equals
                                                // vip.access message Welcome message No access, i is
                                                // 4 after the then type is read; j=4 is Welcome and
                                                // j=5 is message, so elseStart is 5. A then message
                                                // containing a word such as open is split at that
                                                // word.
                                                if (isActionType(parts[j])) {
                                                    foundElseAction = true;
                                                    elseStart = j;
                                                    break;
                                                }
                                            }
                                            
                                            // The then value is the words between the then type
                                            // and the else type, or every remaining word when no
                                            // else type was found. In the example it is Welcome
                                            // alone.
                                            if (foundElseAction) {
                                                for (int j = i; j < elseStart; j++) {
                                                    thenValueBuilder.append(parts[j]).append(" ");
                                                }
                                            } else {
                                                for (int j = i; j < parts.length; j++) {
                                                    thenValueBuilder.append(parts[j]).append(" ");
                                                }
                                            }
                                            
                                            // trim drops the trailing space that every append
                                            // leaves.
                                            String thenValue = thenValueBuilder.toString().trim();
                                            thenActionBuilder.append(thenActionType).append(" ").append(thenValue);
                                            
                                            StringBuilder elseActionBuilder = new StringBuilder();
                                            
                                            if (foundElseAction) {
                                                // The else type is the word at elseStart, and its
                                                // value is everything after it; in the example that
                                                // is message with the value No access.
                                                String elseActionType = parts[elseStart];
                                                StringBuilder elseValueBuilder = new StringBuilder();
                                                
                                                for (int j = elseStart + 1; j < parts.length; j++) {
                                                    elseValueBuilder.append(parts[j]).append(" ");
                                                }
                                                
                                                String elseValue = elseValueBuilder.toString().trim();
                                                elseActionBuilder.append(elseActionType).append(" ").append(elseValue);
                                            }
                                            
                                            // The result for the example is
                                            // permission:equals:vip.access:message Welcome:message
                                            // No access. Inside the then and else parts a space
                                            // still separates type from value; only the fields are
                                            // joined with colons.
                                            actionValue = variable + ":" + operator + ":" + value + ":" + thenActionBuilder.toString();
                                            
                                            if (foundElseAction) {
                                                actionValue += ":" + elseActionBuilder.toString();
                                            }
                                        }
                                    }

                                    // The final type and value go to addAction. The list and
                                    // remove code below treats each type as holding a list of
                                    // values.
                                    slotItem.addAction(actionType, actionValue);
                                    guiManager.saveGUIs();
                                    sender.sendMessage("§aAdded action: §f" + actionType + " §7-> §f" + actionValue);
                                    break;

                                case "remove":
                                    if (args.length < 6) {
                                        sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " action remove <type|line:type|line>");
                                        return true;
                                    }
            
                                    // Three forms are tried in order: a bare number, a number:type
                                    // pair, then a type name. Only the last form removes more than
                                    // one entry.
                                    String removeArg = args[5];
                                    String removeType = null;
                                    int removeIndex = -1;
                                    
                                    try {
                                        int lineNum = Integer.parseInt(removeArg);
                                        int currentLine = 1;
                                        
                                        for (String type : slotItem.getActions().keySet()) {
                                            List<String> values = slotItem.getActionValues(type);
                                            if (values != null) {
                                                for (int i = 0; i < values.size(); i++) {
                                                    if (currentLine == lineNum) {
                                                        removeType = type;
                                                        removeIndex = i;
                                                        break;
                                                    }
                                                    currentLine++;
                                                }
                                                // The inner break leaves the values loop and this
                                                // check leaves the type loop, so the first match
                                                // wins and counting stops there.
                                                if (removeType != null) break;
                                            }
                                        }
                                        
                                        if (removeType == null) {
                                            sender.sendMessage("§cNo action found at line " + lineNum + "!");
                                            return true;
                                        }
                                        
                                        // The value is read before removal so the message can show
                                        // what was deleted.
                                        String removedValue = slotItem.getAction(removeType, removeIndex);
                                        boolean removed = slotItem.removeAction(removeType, removeIndex);
                                        
                                        // A false result from removeAction is reported as a
                                        // failure, and nothing is saved.
                                        if (removed) {
                                            guiManager.saveGUIs();
                                            sender.sendMessage("§aRemoved action at line " + lineNum + ": §f" + removeType + " §7with value: §f" + removedValue);
                                        } else {
                                            sender.sendMessage("§cFailed to remove action at line " + lineNum + "!");
                                        }
                                        
                                        return true;
                                    } catch (NumberFormatException e) {
                                        // Not a number, continue with other formats
                                    }
                                    
                                    if (removeArg.contains(":")) {
                                        // A limit of 2 keeps any further colons inside the type
                                        // part.
                                        String[] parts = removeArg.split(":", 2);
                                        try {
                                            int lineNum = Integer.parseInt(parts[0]);
                                            String actionTypeName = parts[1];
                                            
                                            // Lines are numbered across all types, as action list shows them
                                            int currentLine = 1;
                                            // Line numbers here use the same numbering across all
                                            // types: currentLine is advanced past every value of
                                            // the types that come before the named type. Example:
                                            // with message holding two values and then console
                                            // one, 3:console adds 2 for message, reaching 3, and
                                            // stops at console.
                                            for (String type : slotItem.getActions().keySet()) {
                                                if (type.equals(actionTypeName)) break;
                                                currentLine += slotItem.getActionValues(type).size();
                                            }
                                            removeIndex = -1;
                                            
                                            List<String> values = slotItem.getActionValues(actionTypeName);
                                            if (values != null) {
                                                for (int i = 0; i < values.size(); i++) {
                                                    if (currentLine == lineNum) {
                                                        removeIndex = i;
                                                        break;
                                                    }
                                                    currentLine++;
                                                }
                                            }
                                            
                                            if (removeIndex == -1) {
                                                sender.sendMessage("§cNo action found at line " + lineNum + " for type " + actionTypeName + "!");
                                                return true;
                                            }
                                            
                                            String removedValue = slotItem.getAction(actionTypeName, removeIndex);
                                            boolean removed = slotItem.removeAction(actionTypeName, removeIndex);
                                            
                                            if (removed) {
                                                guiManager.saveGUIs();
                                                // The success message reports the zero-based index
                                                // within the type, not the line number typed.
                                                sender.sendMessage("§aRemoved action: §f" + actionTypeName + " §7at index " + removeIndex + " with value: §f" + removedValue);
                                            } else {
                                                sender.sendMessage("§cFailed to remove action: " + actionTypeName + " at index " + removeIndex + "!");
                                            }
                                            
                                            return true;
                                        } catch (NumberFormatException e) {
                                            // If the part before the colon is not a number, the
                                            // whole argument, colon included, is tried as a type
                                            // name, for example foo:bar.
                                            removeType = removeArg;
                                        }
                                    } else {
                                        removeType = removeArg;
                                    }
            
                                    // A type whose value list is null is reported as missing.
                                    // Otherwise every value of that type is removed at once.
                                    if (slotItem.getActionValues(removeType) == null) {
                                        sender.sendMessage("§cAction type '" + removeType + "' doesn't exist on this item!");
                                        return true;
                                    }
                                    
                                    // The list is fetched before removeAction runs, so its size
                                    // can be reported afterwards.
                                    List<String> removedValues = slotItem.getActionValues(removeType);
                                    boolean removed = slotItem.removeAction(removeType);
                                    
                                    if (removed) {
                                        guiManager.saveGUIs();
                                        sender.sendMessage("§aRemoved all actions of type: §f" + removeType);
                                        sender.sendMessage("§7Removed " + removedValues.size() + " actions.");
                                    } else {
                                        sender.sendMessage("§cFailed to remove action type: " + removeType + "!");
                                    }
                                    break;

                                case "list":
                                    sender.sendMessage("§6Actions for slot " + slot + ":");
                                    if (slotItem.getActions().isEmpty()) {
                                        sender.sendMessage("§7No actions set");
                                        sendActionHelp(sender);
                                    } else {
                                        int actionNumber = 1;
                                        // Listing uses the same numbering as remove. A type with
                                        // one value prints on a single numbered line, and a type
                                        // with several gets a header and one numbered line per
                                        // value. Types with null or empty lists print nothing and
                                        // use no number.
                                        for (String type : slotItem.getActions().keySet()) {
                                            List<String> values = slotItem.getActionValues(type);
                                            if (values != null && !values.isEmpty()) {
                                                if (values.size() == 1) {
                                                    sender.sendMessage("§7" + actionNumber + ". §f" + type + " §7-> §f" + values.get(0));
                                                    actionNumber++;
                                                } else {
                                                    sender.sendMessage("§7=== " + type + " actions ===");
                                                    for (int i = 0; i < values.size(); i++) {
                                                        sender.sendMessage("§7" + actionNumber + ". §f" + type + " §7-> §f" + values.get(i));
                                                        actionNumber++;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break;

                                default:
                                    sender.sendMessage("§cUsage: /gui edit " + editName + " " + slot + " action <add|remove|list> [type] [value]");
                                    sendActionHelp(sender);
                                    break;
                            }
                            break;

                        case "clear":
                            // Setting the slot to null drops the item together with its name, lore
                            // and actions. The check above means this only runs on an occupied
                            // slot.
                            gui.setItem(slot, null);
                            guiManager.saveGUIs();
                            sender.sendMessage("§aCleared slot " + slot);
                            break;

                        default:
                            sender.sendMessage("§cUnknown subcommand: " + args[3]);
                            sender.sendMessage("§cAvailable subcommands: item, name, lore, action, clear");
                            break;
                    }
                    
                    // This break ends the edit case. The else branch returns, so edit never falls
                    // through into delete.
                    break;
                } else {
                    sender.sendMessage("§cUsage: /gui edit <name> <slot> [subcommand] [arguments]");
                    return true;
                }

            case "delete":
                if (!sender.hasPermission("velvador.delete")) {
                    sender.sendMessage("§cYou don't have permission to delete GUIs.");
                    return true;
                }

                // Delete needs no player, so it also works from the console. A false result from
                // deleteGUI is reported as not found.
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /gui delete <name>");
                    sender.sendMessage("§7Permanently deletes a GUI. This action cannot be undone!");
                    return true;
                }

                String deleteName = args[1];
                if (guiManager.deleteGUI(deleteName)) {
                    sender.sendMessage("§aGUI '" + deleteName + "' deleted successfully!");
                } else {
                    sender.sendMessage("§cGUI not found!");
                }
                break;

            case "list":
                if (!sender.hasPermission("velvador.list")) {
                    sender.sendMessage("§cYou don't have permission to list GUIs.");
                    return true;
                }

                sender.sendMessage("§6Available GUIs:");
                // Names come from getGUINames, and each is looked up again for its size. A name
                // whose lookup returns null is skipped rather than printed.
                for (String guiName : guiManager.getGUINames()) {
                    GUI listGui = guiManager.getGUI(guiName);
                    if (listGui != null) {
                        sender.sendMessage("§7- §f" + guiName + " §7(Size: " + listGui.getSize() + ")");
                    }
                }
                break;

            case "show":
                if (!sender.hasPermission("velvador.show")) {
                    sender.sendMessage("§cYou don't have permission to show GUIs.");
                    return true;
                }

                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /gui show <name> [player]");
                    sender.sendMessage("§7- name: The name of the GUI to show");
                    sender.sendMessage("§7- player: Optional player to show the GUI to");
                    return true;
                }

                String showName = args[1];

                // A third argument names the target and needs the extra show.others permission.
                // Bukkit.getPlayer only finds players who are online.
                if (args.length > 2) {
                    if (!sender.hasPermission("velvador.show.others")) {
                        sender.sendMessage("§cYou don't have permission to show GUIs to other players.");
                        return true;
                    }

                    Player target = Bukkit.getPlayer(args[2]);
                    if (target == null) {
                        sender.sendMessage("§cPlayer not found!");
                        return true;
                    }

                    guiManager.openGUI(target, showName);
                    sender.sendMessage("§aShowed GUI '" + showName + "' to " + target.getName());
                } else {
                    // Without a target, the GUI can only be shown to a player sender, since the
                    // console has no inventory to open.
                    if (sender instanceof Player) {
                        guiManager.openGUI((Player) sender, showName);
                    } else {
                        sender.sendMessage("§cYou must specify a player when running this command from console.");
                        sender.sendMessage("§cUsage: /gui show <name> <player>");
                    }
                }
                break;

            case "reload":
                if (!sender.hasPermission("velvador.reload")) {
                    sender.sendMessage("§cYou don't have permission to reload GUIs.");
                    return true;
                }
                
                // Any exception from reloadGUIs is caught so the command still answers. The sender
                // gets the message text, and the server log gets it together with a stack trace.
                try {
                    guiManager.reloadGUIs();
                    sender.sendMessage("§aSuccessfully reloaded all GUIs! Any file changes should now be visible in-game.");
                } catch (Exception e) {
                    sender.sendMessage("§cError reloading GUIs: " + e.getMessage());
                    plugin.getLogger().severe("Error during GUI reload: " + e.getMessage());
                    e.printStackTrace();
                }
                break;

            default:
                sendHelp(sender);
                break;
        }

        // Reached after every break; returning true marks the command as handled.
        return true;
    }

    /**
     * Shows only the commands the sender may use, each behind the same permission node that
     * onCommand checks for it. After them come the plugin version, an extra line for
     * velvador.admin holders, and the PlaceholderAPI status.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§lVelvaDor Help Menu");
        sender.sendMessage("§8§m                                        ");
        
        if (sender.hasPermission("velvador.create")) {
            sender.sendMessage("§6/gui create <name> <title> [size]");
            sender.sendMessage("§7Create a new GUI with optional size (9-54)");
        }
        
        if (sender.hasPermission("velvador.edit")) {
            sender.sendMessage("§6/gui edit <name> [slot] [subcommand] [args]");
            sender.sendMessage("§7Edit a GUI's contents and properties");
            sender.sendMessage("§7Subcommands: item, name, lore, action, clear");
        }
        
        if (sender.hasPermission("velvador.delete")) {
            sender.sendMessage("§6/gui delete <name>");
            sender.sendMessage("§7Delete a GUI permanently");
        }
        
        if (sender.hasPermission("velvador.list")) {
            sender.sendMessage("§6/gui list");
            sender.sendMessage("§7List all available GUIs");
        }
        
        if (sender.hasPermission("velvador.show")) {
            sender.sendMessage("§6/gui show <name> [player]");
            sender.sendMessage("§7Show a GUI to yourself or another player");
        }
        
        if (sender.hasPermission("velvador.reload")) {
            sender.sendMessage("§6/gui reload");
            sender.sendMessage("§7Reload all GUI configurations from disk");
        }
        
        sender.sendMessage("§8§m                                        ");
        sender.sendMessage("§7Plugin version: §f" + plugin.getDescription().getVersion());
        if (sender.hasPermission("velvador.admin")) {
            sender.sendMessage("§7You have full administrative access.");
        }
        
        // PlaceholderAPI is reported as enabled whenever the plugin manager returns a plugin under
        // that name.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            sender.sendMessage("§7PlaceholderAPI: §aEnabled");
        } else {
            sender.sendMessage("§7PlaceholderAPI: §cDisabled");
        }
    }

    /**
     * Fixed reference text shown after action usage errors, after a bad if value and when a slot
     * has no actions. The eight types it names are the same eight that isActionType and the tab
     * completer use.
     */
    private void sendActionHelp(CommandSender sender) {
        sender.sendMessage("§6Available Action Types:");
        sender.sendMessage("§7console: <command> §f- Run a command as console (use [player] for player name)");
        sender.sendMessage("§7player: <command> §f- Run a command as the player");
        sender.sendMessage("§7message: <text> §f- Send a message to the player");
        sender.sendMessage("§7broadcast: <text> §f- Broadcast a message to server");
        sender.sendMessage("§7sound: <sound>[:<volume>[:<pitch>]] §f- Play a sound");
        sender.sendMessage("§7close §f- Close the inventory (no value needed)");
        sender.sendMessage("§7open: <gui_name>[:<player>] §f- Open a GUI for player");
        sender.sendMessage("§7if: <variable>:<operator>:<value>:<then_action>:[<else_action>] §f- Conditional action");
        sender.sendMessage("");
        sender.sendMessage("§6If Statement Variables: §fpermission, world");
        sender.sendMessage("§6PlaceholderAPI Variables: §f%<placeholder>% (if PlaceholderAPI is installed)");
        sender.sendMessage("§6Material Placeholders: §f%<placeholder>% for dynamic materials that can change");
        sender.sendMessage("§6If Statement Operators: §fequals, !=, contains, !contains, startswith, endswith, >, <, >=, <=");
        sender.sendMessage("§6Format for then/else: §factionType actionValue");
        sender.sendMessage("§6Examples:");
        sender.sendMessage("§f- if:permission:equals:some.perm:message You have permission!:message No permission!");
        sender.sendMessage("§f- if:permission:equals:vip.access:console give [player] diamond:message You need VIP!");
        sender.sendMessage("§f- if:permission:!=:velvador.admin:message You're not an admin:message You are an admin!");
        sender.sendMessage("§f- if:world:equals:world_nether:message You are in the nether!:message You are not in the nether!");
        sender.sendMessage("§f- if:%server_tps%:>:18:message Server running well:message Server lagging!");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!sender.hasPermission("velvador.admin")) {
            return new ArrayList<>();
        }

        List<String> completions = new ArrayList<>();
        GUIManager guiManager = plugin.getGuiManager();

        // For the first word, subcommand names that start with what has been typed so far,
        // ignoring case.
        if (args.length == 1) {
            String[] commands = {"create", "edit", "delete", "list", "show", "reload"};
            return filterStartingWith(args[0], commands);
        }

        if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "create":
                    // Create gets only a hint token here, not real names.
                    completions.add("<n>");
                    break;
                    
                case "edit":
                case "delete":
                case "show":
                    // Edit, delete and show all take an existing GUI name.
                    return filterStartingWith(args[1], guiManager.getGUINames());
            }
        }
        
        if (args.length == 3) {
            switch (args[0].toLowerCase()) {
                case "create":
                    completions.add("<title>");
                    break;
                    
                case "edit":
                    if (sender instanceof Player) {
                        GUI editGui = guiManager.getGUI(args[1]);
                        if (editGui != null) {
                            // Slot suggestions run from 0 to size minus one, the range edit
                            // accepts, so a 27-slot GUI lists 0 to 26. They are offered only to
                            // players and only when the GUI exists.
                            for (int i = 0; i < editGui.getSize(); i++) {
                                completions.add(String.valueOf(i));
                            }
                        }
                    }
                    break;
                    
                case "show":
                    // The third word for show is a target, so online player names are offered,
                    // matched by prefix ignoring case.
                    return Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .filter(name -> name.toLowerCase().startsWith(args[2].toLowerCase()))
                            .collect(Collectors.toList());
            }
        }
        
        // Past the third word, console senders get nothing more for create and edit, which both
        // need a player when run; whatever was gathered so far is returned.
        if (!(sender instanceof Player) && (args[0].equalsIgnoreCase("create") || args[0].equalsIgnoreCase("edit"))) {
            return completions;
        }
        
        if (args.length == 4) {
            switch (args[0].toLowerCase()) {
                case "create":
                    // The fourth word for create is the size. The six multiples of nine, from one
                    // row to six, are offered unfiltered.
                    completions.add("9");
                    completions.add("18");
                    completions.add("27");
                    completions.add("36");
                    completions.add("45");
                    completions.add("54");
                    break;
                    
                case "edit":
                    String[] subCommands = {"item", "name", "lore", "action", "clear"};
                    return filterStartingWith(args[3], subCommands);
            }
        }
        
        if (args.length == 5 && args[0].equalsIgnoreCase("edit")) {
            switch (args[3].toLowerCase()) {
                case "item":
                    // Material names are upper-case enum constants, so the typed prefix is
                    // upper-cased before matching. Placeholders are not suggested.
                    return Arrays.stream(Material.values())
                            .map(Enum::name)
                            .filter(name -> name.startsWith(args[4].toUpperCase()))
                            .collect(Collectors.toList());
                    
                case "lore":
                    return filterStartingWith(args[4], "add", "set", "clear");
                    
                case "action":
                    return filterStartingWith(args[4], "add", "remove", "list");
            }
        }
        
        if (args.length == 6 && args[0].equalsIgnoreCase("edit")) {
            if (args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("add")) {
                // The same eight action type names that isActionType accepts.
                String[] actionTypes = {"console", "player", "message", "broadcast", "sound", "close", "open", "if"};
                return filterStartingWith(args[5], actionTypes);
            } else if (args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("remove")) {
                // For remove, every form the command accepts is offered: each type name first,
                // then, for every value, its line number and its number:type pair, counted in the
                // same key order as list. A non-numeric slot, an unknown GUI or an empty slot
                // gives no remove suggestions.
                GUI gui = guiManager.getGUI(args[1]);
                if (gui != null) {
                    try {
                        int slot = Integer.parseInt(args[2]);
                        GUIItem item = gui.getItem(slot);
                        if (item != null) {
                            List<String> actions = new ArrayList<>();
                            actions.addAll(item.getActions().keySet());

                            int lineNum = 1;
                            for (String actionType : item.getActions().keySet()) {
                                List<String> values = item.getActionValues(actionType);
                                if (values != null) {
                                    for (int i = 0; i < values.size(); i++) {
                                        actions.add(lineNum + "");
                                        actions.add(lineNum + ":" + actionType);
                                        lineNum++;
                                    }
                                }
                            }
                            
                            return filterStartingWith(args[5], actions);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
            
            // Lore set suggests the existing line numbers, from 1 to the lore size. They go into
            // completions and are returned unfiltered at the end.
            if (args[3].equalsIgnoreCase("lore") && args[4].equalsIgnoreCase("set")) {
                GUI gui = guiManager.getGUI(args[1]);
                if (gui != null) {
                    try {
                        int slot = Integer.parseInt(args[2]);
                        GUIItem item = gui.getItem(slot);
                        if (item != null) {
                            List<String> lore = item.getLore();
                            for (int i = 1; i <= lore.size(); i++) {
                                completions.add(String.valueOf(i));
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        
        // The seventh word of action add is the value, and the hints depend on the action type.
        if (args.length == 7 && args[0].equalsIgnoreCase("edit") && args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("add")) {
            switch (args[5].toLowerCase()) {
                case "console":
                case "player":
                    completions.add("<command>");
                    if (args[5].equalsIgnoreCase("console")) {
                        completions.add("kick [player]");
                        completions.add("give [player] diamond 1");
                    }
                    break;
                    
                case "message":
                case "broadcast":
                    completions.add("<text>");
                    break;
                    
                case "sound":
                    // Sound names are matched against the upper-cased prefix and added to
                    // completions, which the final return hands back as they are.
                    Arrays.stream(Sound.values())
                            .map(Sound::name)
                            .filter(s -> s.startsWith(args[6].toUpperCase()))
                            .forEach(completions::add);
                    break;
                    
                case "open":
                    // GUI names are offered, plus, when at least one GUI exists, the first name
                    // paired as name:player with each online player other than the sender. This
                    // follows the open value form shown in the help text. The pairs are added to a
                    // copy, so the manager's collection is not changed.
                    List<String> guiNames = new ArrayList<>(guiManager.getGUINames());
                    if (!guiNames.isEmpty()) {
                        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                            if (sender instanceof Player && onlinePlayer.equals(sender)) {
                                continue;
                            }
                            guiNames.add(guiNames.get(0) + ":" + onlinePlayer.getName());
                        }
                    }
                    return filterStartingWith(args[6], guiNames);
                    
                // For if, the first word after the type is the variable: the two built-in names or
                // a few PlaceholderAPI-style placeholders.
                case "if":
                    String[] variables = {
                        "permission", "world", 
                        "%player_name%", "%player_uuid%", "%server_tps%", 
                        "%server_online%", "%player_health%", "%player_is_op%", "%player_locale%"
                    };
                    return filterStartingWith(args[6], variables);
            }
        }
        if (args.length == 8 && args[0].equalsIgnoreCase("edit")) {
            if (args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("add") && args[5].equalsIgnoreCase("if")) {
                // The eighth word of an if action is the operator, from the same list the help
                // text gives.
                String[] operators = {
                    "equals", "!=", "contains", "!contains", 
                    "startswith", "endswith", ">", "<", ">=", "<="
                };
                return filterStartingWith(args[7], operators);
            } else if (args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("add") && args[5].equalsIgnoreCase("item")) {
                completions.add("1");
                completions.add("8");
                completions.add("16");
                completions.add("32");
                completions.add("64");
            }
        }
        
        if (args.length == 9 && args[0].equalsIgnoreCase("edit") && args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("add") && args[5].equalsIgnoreCase("if")) {
            // The ninth word is the comparison value. For placeholders the hints are chosen by a
            // substring of the name; for plain names they are permission nodes, game modes, true
            // and false, loaded world names or levels. The three placeholder lists return
            // unfiltered, while the other hints are filtered by the typed prefix below.
            if (args[6].startsWith("%")) {
                if (args[6].contains("tps")) {
                    return Arrays.asList("18", "19", "20");
                } else if (args[6].contains("online")) {
                    return Arrays.asList("5", "10", "20");
                } else if (args[6].contains("health")) {
                    return Arrays.asList("10", "15", "20");
                } else {
                    completions.add("<value>");
                }
            } else if (args[6].equalsIgnoreCase("permission")) {
                completions.add("some.permission");
                completions.add("velvador.admin");
                completions.add("luckperms.*");
            } else if (args[6].equalsIgnoreCase("gamemode")) {
                completions.add("survival");
                completions.add("creative");
                completions.add("adventure");
                completions.add("spectator");
            } else if (args[6].equalsIgnoreCase("op")) {
                completions.add("true");
                completions.add("false");
            } else if (args[6].equalsIgnoreCase("world")) {
                // World names come from the worlds the server has loaded.
                Bukkit.getWorlds().forEach(world -> completions.add(world.getName()));
            } else if (args[6].equalsIgnoreCase("level")) {
                completions.add("5");
                completions.add("10");
                completions.add("30");
            } else {
                completions.add("<value>");
            }
            
            return filterStartingWith(args[8], completions);
        }
        
        // The tenth and eleventh words are the then and else actions. Each sample is a full
        // type-and-value phrase, matched by prefix against the one word being typed.
        if (args.length == 10 && args[0].equalsIgnoreCase("edit") && args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("add") && args[5].equalsIgnoreCase("if")) {
            String[] actionTypes = {
                "console give [player] diamond", 
                "player help", 
                "message &aSuccess! You met the condition", 
                "broadcast &e[player] triggered a condition!", 
                "sound ENTITY_PLAYER_LEVELUP",
                "close",
                "open main_menu"
            };
            return filterStartingWith(args[9], actionTypes);
        }
        
        // The else samples mirror the then samples with failure-themed text.
        if (args.length == 11 && args[0].equalsIgnoreCase("edit") && args[3].equalsIgnoreCase("action") && args[4].equalsIgnoreCase("add") && args[5].equalsIgnoreCase("if")) {
            String[] actionTypes = {
                "console tp [player] spawn", 
                "player spawn", 
                "message &cSorry, you didn't meet the condition", 
                "broadcast &c[player] failed a condition!", 
                "sound ENTITY_VILLAGER_NO",
                "close",
                "open other_menu"
            };
            return filterStartingWith(args[10], actionTypes);
        }
        
        // Positions with no branch above, and branches that only added hints, end here with
        // whatever was collected.
        return completions;
    }

    private List<String> filterStartingWith(String prefix, String... options) {
        // Varargs form: wraps the options in a list view and delegates to the collection form.
        return filterStartingWith(prefix, Arrays.asList(options));
    }

    /**
     * Keeps the options whose lower-cased text starts with the lower-cased prefix, in their
     * original order. An empty prefix keeps everything. A new list is returned on each call.
     */
    private List<String> filterStartingWith(String prefix, Collection<String> options) {
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }
    
    /**
     * Case-insensitive membership test against the eight action type names. The if parser uses it
     * to find where the else action begins.
     */
    private boolean isActionType(String type) {
        String[] actionTypes = {"console", "player", "message", "broadcast", "sound", "close", "open", "if"};
        for (String actionType : actionTypes) {
            if (actionType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }
}
