/*
 * Drives each /gui subcommand through a server started per test. Tests use StandIn.run when only
 * the printed text matters, or keep a StandIn when they also read guis.yml after stop or rewrite
 * it while the server runs. Plain console lines such as gui list run as the console, while chat
 * lines starting with /gui run as that player, so permission and player-only answers can be told
 * apart. SHOP gives one 27-slot GUI whose only item, at slot 4, holds one message action, and
 * several tests build on that item.
 */
package me.velvaDor;

import static me.velvaDor.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The /gui commands (jobs 1 to 11), run in the stand-in server. */
class CommandsTest {
    /**
     * The single message action is why the editor view reports Actions: 1, and it gives the action
     * tests a first line to number from.
     */
    static final String SHOP = """
            guis:
              shop:
                title: '&aShop'
                size: 27
                items:
                  4:
                    material: DIAMOND
                    name: '&bGem'
                    lore: [Shiny]
                    actions:
                      message: hi
            """;

    @Test
    void startCreatesTheDataFileLoadsSavedGuisAndSavesOnStop() throws Exception {
        // Started with no guis.yml, so the data file has to be created. stop returns only after
        // the process exits, so the file check after it sees the final state.
        StandIn fresh = new StandIn(false, null);
        String out = fresh.send("gui list").stop();
        assertTrue(Files.exists(fresh.guisFile()));
        assertTrue(out.contains("[VelvaDor] INFO Initialized default material placeholders"), out);
        assertTrue(out.contains("[VelvaDor] INFO PlaceholderAPI not found."), out);
        assertTrue(out.contains("[console] Available GUIs:"), out);

        // The saved GUI has no items, yet clicking its empty slot 0 is still cancelled. The file
        // written back on stop keeps the same keys in the same order.
        StandIn saved = new StandIn(false, "{guis: {a: {title: A, size: 9}}}");
        out = saved.send("join Bob", "gui show a Bob", "click Bob 0").stop();
        assertTrue(out.contains("[VelvaDor] INFO Loaded 1 GUIs"), out);
        assertTrue(out.contains("[Bob] click 0 cancelled"), out);
        assertTrue(saved.guis().startsWith("guis:\n  a:\n    title: A\n    size: 9\n"), saved.guis());
    }

    @Test
    void helpNeedsTheCommandPermissionAndShowsVersionAndPlaceholderApi() throws Exception {
        // Al joins without op and Bob as an operator. An unknown subcommand such as nonsense
        // answers with the same help as a bare /gui.
        String out = run(null, "join Al", "join Bob op", "chat Al /gui", "chat Bob /gui nonsense");
        assertTrue(out.contains("[Al] You don't have permission to use this command."), out);
        assertFalse(out.contains("[Al] VelvaDor Help Menu"), out);
        assertTrue(out.contains("[Bob] VelvaDor Help Menu\n"), out);
        assertTrue(out.contains("[Bob] /gui create <name> <title> [size]\n"), out);
        assertTrue(out.contains("[Bob] Plugin version: 1.0\n"), out);
        // The status reads Disabled because run always starts the server without the
        // PlaceholderAPI flag.
        assertTrue(out.contains("[Bob] PlaceholderAPI: Disabled\n"), out);
    }

    @Test
    void createSavesTitleAndSize() throws Exception {
        StandIn server = new StandIn(false, null);
        // Only the last word is taken as the size, so the title is '&aMy Shop'. Size 20 is saved
        // as 18, and the title stays quoted in the file because it begins with &.
        String out = server.send("join Bob op", "chat Bob /gui create shop &aMy Shop 20").stop();
        assertTrue(out.contains("[Bob] GUI 'shop' created successfully!"), out);
        assertTrue(server.guis().contains("  shop:\n    title: '&aMy Shop'\n    size: 18\n"), server.guis());
    }

    @Test
    void listShowsEachGuiWithItsSize() throws Exception {
        // Appending a line at the indent of shop adds a second GUI beside it, since SHOP ends in a
        // newline.
        String out = run(SHOP + "  small: {title: S, size: 9}\n", "gui list");
        assertTrue(out.contains("[console] - shop (Size: 27)\n"), out);
        assertTrue(out.contains("[console] - small (Size: 9)\n"), out);
    }

    @Test
    void deleteRemovesTheGuiFromMemoryAndFile() throws Exception {
        // Kept as a variable so guis.yml can be read after stop, which shows the delete reached
        // the file and not only memory.
        StandIn server = new StandIn(false, SHOP);
        String out = server.send("gui delete shop", "gui list").stop();
        assertTrue(out.contains("[console] GUI 'shop' deleted successfully!"), out);
        assertFalse(out.contains("- shop"), out);
        assertFalse(server.guis().contains("shop"), server.guis());
    }

    @Test
    void showOpensTheGuiWithColoursAndPlaceholdersForTheViewer() throws Exception {
        String gui = """
                guis:
                  shop:
                    title: '&aShop of [player]'
                    size: 9
                    items:
                      0:
                        material: PAPER
                        name: '&b%player% %displayname%'
                        lore: ['%uuid% %world%', '%health%/%max_health% %food% %level% %gamemode%']
                """;
        // The console shows the GUI to Bob, while Cy opens it for himself. In both cases [player]
        // and %player% take the viewer's name, and %displayname% equals that name here.
        String out = run(gui, "join Bob", "join Cy op", "gui show shop Bob", "chat Cy /gui show shop");
        // The UUID differs on every run, hence the regex. Health prints as 20.0 out of 20.0, food
        // and level as whole numbers, and the game mode in lower case.
        assertTrue(out.matches("(?s).*\\[Bob] opens \"Shop of Bob\" \\(9 slots\\)\n  0: PAPER \"Bob Bob\" \\| "
                + "[0-9a-f-]{36} world \\| 20.0/20.0 20 0 survival\n.*"), out);
        assertTrue(out.contains("[console] Showed GUI 'shop' to Bob"), out);
        assertTrue(out.contains("[Cy] opens \"Shop of Cy\" (9 slots)\n  0: PAPER \"Cy Cy\""), out);
    }

    @Test
    void reloadReadsTheFileAsItNowStands() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // await blocks until the first list appears, so the file is rewritten only after the
        // server has read the original on start-up.
        server.send("gui list").await("(Size: 27)");
        Files.writeString(server.guisFile(), "guis:\n  other:\n    title: O\n    size: 36\n");
        server.send("gui reload", "gui list").await("- other (Size: 36)");
        // An unclosed flow sequence, which the YAML parser cannot read.
        Files.writeString(server.guisFile(), "guis:\n  broken: [\n");
        String out = server.send("gui reload", "gui list").stop();
        assertTrue(out.contains("[console] Successfully reloaded all GUIs!"), out);
        assertTrue(out.contains("[console] - other (Size: 36)\n"), out);
        // Splitting on a text gives one more piece than its occurrences, as long as it is not at
        // the very end. Here shop appears once, from the list before any reload.
        assertEquals(1, out.split("- shop").length - 1, out);
        // A file that cannot be read is reported and keeps the GUIs, in memory and on disk
        assertTrue(out.contains("[console] Error reloading GUIs: "), out);
        // other appears twice: once in the list after the good reload and once in the list after
        // the failed one.
        assertEquals(2, out.split("- other").length - 1, out);
        assertTrue(server.guis().contains("  other:\n    title: O\n"), server.guis());
    }

    @Test
    void editorViewListsSlotAndActionsAndShowsEmptySlotsAsPanes() throws Exception {
        String out = run(SHOP, "join Bob op", "chat Bob /gui edit shop");
        // The editor title is the raw title with Editing: in front, and the editor keeps the GUI's
        // 27 slots.
        assertTrue(out.contains("[Bob] opens \"Editing: &aShop\" (27 slots)\n"), out);
        // In the editor, each item keeps its name and lore, then adds a divider, its slot, its
        // action count and each action numbered from 1 as line, type and value.
        assertTrue(out.contains("  4: DIAMOND \"&bGem\" | Shiny | -------------------------- | Slot: 4 | Actions: 1 | "
                + "Actions List (Line:Type:Value): | 1: message → [hi] |"), out);
        // Empty slots appear as light gray panes named Empty Slot, with the same divider and slot
        // line.
        assertTrue(out.contains("  0: LIGHT_GRAY_STAINED_GLASS_PANE \"Empty Slot\" | -------------------------- | Slot: 0 |"), out);
    }

    @Test
    void editingASlotByCommandChangesAndSavesIt() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // Slot 7 starts empty, so item comes first. emerald is saved as EMERALD, & codes are saved
        // as section signs, and lore set 1 replaces the first of the two added lines. Clearing
        // slot 4 removes its key from the file altogether.
        String out = server.send("join Bob op", "chat Bob /gui edit shop 7 item emerald",
                "chat Bob /gui edit shop 7 name &eGreen stone", "chat Bob /gui edit shop 7 lore add one",
                "chat Bob /gui edit shop 7 lore add two", "chat Bob /gui edit shop 7 lore set 1 &cfirst",
                "chat Bob /gui edit shop 4 lore clear", "chat Bob /gui edit shop 4 clear").stop();
        assertTrue(out.contains("[Bob] Set lore line 1 to: first"), out);
        String saved = server.guis();
        assertTrue(saved.contains("""
                      '7':
                        material: EMERALD
                        name: §eGreen stone
                        lore:
                        - §cfirst
                        - two
                """), saved);
        assertFalse(saved.contains("'4'"), saved);
    }

    @Test
    void actionsAreAddedListedAndSavedAsFormatted() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // Actions are grouped per type in the saved item. The two message values form one list in
        // the order added, and an if with both branches is saved as one colon-joined line.
        String out = server.send("join Bob op", "chat Bob /gui edit shop 4 action add close",
                "chat Bob /gui edit shop 4 action add if permission equals vip.access message hi VIP message no VIP",
                "chat Bob /gui edit shop 4 action add message bye",
                "chat Bob /gui edit shop 4 action list", "chat Bob /gui edit shop 4 action remove close").stop();
        assertTrue(out.contains("[Bob] Added action: if -> permission:equals:vip.access:message hi VIP:message no VIP"), out);
        // The message header lists only message actions, but their numbers count across all types,
        // so they are matched loosely.
        assertTrue(out.matches("(?s).*\\[Bob] === message actions ===\n\\[Bob] (\\d)\\. message -> hi\n"
                + "\\[Bob] (\\d)\\. message -> bye\n.*"), out);
        // With hi, close, the if and bye on the item, the numbering runs from 1 up to 4.
        assertTrue(out.matches("(?s).*\\[Bob] 1\\. .*\\[Bob] 4\\. .*"), out);
        assertTrue(out.contains("[Bob] Removed all actions of type: close"), out);
        String saved = server.guis();
        assertTrue(saved.contains("if: permission:equals:vip.access:message hi VIP:message no VIP\n"), saved);
        assertTrue(saved.contains("message:\n          - hi\n          - bye\n"), saved);
        assertFalse(saved.contains("close"), saved);
    }

    @Test
    void tabCompletesEachPosition() throws Exception {
        // Each tab line ends with a space, so the completion is for the next, still empty, word.
        String out = run(SHOP, "join Bob op", "join Al", "tab console gui ", "tab Bob gui edit s",
                "tab Bob gui edit shop 4 action add ", "tab Bob gui edit shop 4 action add if permission ",
                "tab console gui show shop ", "tab Al gui ");
        assertTrue(out.contains("[console] tab: create, edit, delete, list, show, reload\n"), out);
        assertTrue(out.contains("[Bob] tab: shop\n"), out);
        assertTrue(out.contains("[Bob] tab: console, player, message, broadcast, sound, close, open, if\n"), out);
        assertTrue(out.contains("[Bob] tab: equals, !=, contains, !contains, startswith, endswith, >, <, >=, <=\n"), out);
        // After a GUI name, show offers the online players in the order they joined.
        assertTrue(out.contains("[console] tab: Bob, Al\n"), out);
        // Al has no permission, so he gets an empty list.
        assertTrue(out.contains("[Al] tab: \n"), out);
    }

    @Test
    void sizeIsRoundedDownToAMultipleOf9Between9And54() throws Exception {
        // Sizes: 5 becomes 9, 100 becomes 54 and 20 becomes 18. b gets the title 'B b' with size
        // 100. d has no trailing number, so all its words form the title and the size is 27.
        String out = run(null, "join Bob op", "chat Bob /gui create a A 5", "chat Bob /gui create b B b 100",
                "chat Bob /gui create c C 20", "chat Bob /gui create d Just a title", "gui list");
        assertTrue(out.contains("- a (Size: 9)\n"), out);
        assertTrue(out.contains("- b (Size: 54)\n"), out);
        assertTrue(out.contains("- c (Size: 18)\n"), out);
        assertTrue(out.contains("- d (Size: 27)\n"), out);
    }

    @Test
    void ifActionIsBuiltFromItsWordsWithOrWithoutElse() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // The words after if are subject, operator and value, then the branch text. Fewer than
        // three words after if is rejected, as with 'if world equals'.
        String out = server.send("join Bob op", "chat Bob /gui edit shop 4 action add if %level% > 5 message high",
                "chat Bob /gui edit shop 4 action add if world equals",
                "chat Bob /gui edit shop 4 action add if world != nether sound ENTITY_VILLAGER_NO close",
                "chat Bob /gui edit shop 4 action add if world equals world message Click to open it:message no").stop();
        assertTrue(out.contains("[Bob] Added action: if -> %level%:>:5:message high\n"), out);
        assertTrue(out.contains("[Bob] Invalid if statement format."), out);
        // The words after the sound name end up as an else branch, 'close' followed by a space.
        assertTrue(out.contains("[Bob] Added action: if -> world:!=:nether:sound ENTITY_VILLAGER_NO:close \n"), out);
        assertTrue(out.contains("[Bob] Added action: if -> world:equals:world:message Click to open it:message no\n"), out);
        // The value is quoted in the file because it begins with %.
        assertTrue(server.guis().contains("- '%level%:>:5:message high'"), server.guis());
    }

    @Test
    void actionRemoveTakesALineALineAndTypeOrAType() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        String out = server.send("join Bob op", "chat Bob /gui edit shop 4 action add message b",
                "chat Bob /gui edit shop 4 action add message c", "chat Bob /gui edit shop 4 action remove 2",
                "chat Bob /gui edit shop 4 action remove 9", "chat Bob /gui edit shop 4 action remove 5:message",
                "chat Bob /gui edit shop 4 action remove 2:message", "chat Bob /gui edit shop 4 action list",
                "chat Bob /gui edit shop 4 action remove sound", "chat Bob /gui edit shop 4 action remove message",
                // line:type takes the line as action list numbers it, console before message
                "chat Bob /gui edit shop 4 action add console say a", "chat Bob /gui edit shop 4 action add message m",
                "chat Bob /gui edit shop 4 action remove 2:message", "chat Bob /gui edit shop 4 action remove 1:console").stop();
        assertTrue(out.contains("[Bob] Removed action at line 2: message with value: b\n"), out);
        assertTrue(out.contains("[Bob] No action found at line 9!\n"), out);
        assertTrue(out.contains("[Bob] No action found at line 5 for type message!\n"), out);
        assertTrue(out.contains("[Bob] Removed action: message at index 1 with value: c\n"), out);
        assertTrue(out.contains("[Bob] 1. message -> hi\n[Bob] Action type 'sound' doesn't exist on this item!\n"), out);
        // Removing by type reports how many actions went, here the single hi that was left.
        assertTrue(out.contains("[Bob] Removed all actions of type: message\n[Bob] Removed 1 actions.\n"), out);
        assertTrue(out.contains("[Bob] Removed action: message at index 0 with value: m\n"), out);
        // Once the last action is gone, the item's actions key is dropped from the file.
        assertFalse(server.guis().contains("actions"), server.guis());
    }

    @Test
    void wrongInputIsAnswered() throws Exception {
        String out = run(SHOP, "join Bob op", "chat Bob /gui create x", "chat Bob /gui create shop Again",
                "gui create y Console title", "gui delete nope", "chat Bob /gui edit shop 27 item stone",
                "chat Bob /gui edit shop 4 item nosuchthing", "chat Bob /gui edit shop 5 name x",
                "chat Bob /gui edit shop 4 lore set 3 text", "chat Bob /gui edit shop 4 lore set x text",
                "gui show shop Nobody", "gui show shop", "chat Bob /gui show nope", "nosuchcommand here");
        for (String answer : new String[] {"[Bob] Usage: /gui create <name> <title> [size]",
                "[Bob] A GUI with that name already exists!", "[console] Only players can create GUIs.",
                "[console] GUI not found!", "[Bob] Invalid slot number! Must be between 0 and 26",
                "[Bob] Invalid material or placeholder: nosuchthing",
                "[Bob] There's no item in this slot yet. Use /gui edit shop 5 item <material> first.",
                "[Bob] Line index out of bounds! Valid range: 1-1", "[Bob] Invalid line number!",
                "[console] Player not found!", "[console] You must specify a player when running this command from console.",
                "[Bob] GUI not found: nope", "[console] Unknown command: nosuchcommand here"}) {
            // The newline is part of the match, so each answer must be a whole line.
            assertTrue(out.contains(answer + "\n"), answer + " in:\n" + out);
        }
    }
}
