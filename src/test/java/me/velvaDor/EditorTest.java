/*
 * Walks a player through the in-game editor with clicks and chat lines. The path goes through the
 * editor view of shop and the menu of slot 4, then on to its rename, material, lore, actions and
 * delete screens. A chat line sent while a prompt waits is taken as the answer rather than shown
 * as chat, and Al, a second operator, is there to see that. Some tests await a message mid-run so
 * guis.yml can be read, or changed from outside, before more clicks are sent.
 */
package me.velvaDor;

import static me.velvaDor.StandIn.linesOf;
import static me.velvaDor.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The in-game editor's menus and chat prompts (jobs 15 to 17 and 20), run in the stand-in server. */
class EditorTest {
    /**
     * Two lore lines and one message action give the lore and actions menus something to edit.
     */
    static final String SHOP = """
            guis:
              shop:
                title: Shop
                size: 9
                items:
                  4:
                    material: DIAMOND
                    name: Gem
                    lore: [one, two]
                    actions: {message: hi}
            """;
    /** Opens the editor and the slot menu of slot 4. */
    static final String[] OPEN_SLOT_MENU = {"join Bob op", "join Al op", "chat Bob /gui edit shop", "click Bob 4"};

    /**
     * Prefixes the given lines with OPEN_SLOT_MENU, so each test starts inside the slot menu of
     * slot 4.
     */
    static String[] lines(String... more) {
        String[] all = new String[OPEN_SLOT_MENU.length + more.length];
        System.arraycopy(OPEN_SLOT_MENU, 0, all, 0, OPEN_SLOT_MENU.length);
        System.arraycopy(more, 0, all, OPEN_SLOT_MENU.length, more.length);
        return all;
    }

    @Test
    void slotMenuRenamesChangesMaterialAndDeletesTheSlot() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // In the slot menu, 2 renames, 3 sets the material and 6 asks to delete, and in the delete
        // screen 2 confirms. Afterwards the rename button is greyed out, so the last click only
        // cancels.
        String out = server.send(lines("click Bob 2", "chat Bob &eNew name", "click Bob 3", "chat Bob emerald",
                "click Bob 3", "chat Bob %success_material%", "click Bob 6", "click Bob 2", "click Bob 2")).stop();
        assertTrue(out.contains("[Bob] opens \"Slot 4 | shop\" (9 slots)\n"), out);
        assertTrue(out.contains("[Bob] Type the new display name in chat.\n"), out);
        assertTrue(out.contains("[Bob] Display name updated.\n[Bob] opens \"Slot 4 | shop\" (9 slots)\n"), out);
        // The name typed at the prompt never reaches Al as chat.
        assertFalse(linesOf(out, "[Al] ").contains("New name"), out);
        assertTrue(out.contains("[Bob] Material set to emerald.\n"), out);
        // The placeholder is kept as typed, and the menu shows it next to the material it resolves
        // to.
        assertTrue(out.contains("  3: DIAMOND_SWORD \"Change Material\" | Click to set the item material. | Current: %success_material% (LIME_WOOL)\n"), out);
        assertTrue(out.contains("[Bob] opens \"Delete slot 4?\" (9 slots)\n"), out);
        assertTrue(out.contains("[Bob] Slot 4 cleared.\n"), out);
        assertTrue(out.contains("  2: GRAY_DYE \"Rename (no item)\" | Set a material first.\n"), out);
        assertTrue(out.endsWith("[Bob] click 2 cancelled\n[Bob] click 2 cancelled\n[VelvaDor] INFO VelvaDor has been disabled!\n"), out);
        assertFalse(server.guis().contains("'4'"), server.guis());
    }

    @Test
    void loreMenuAddsEditsMovesDeletesAndClearsLines() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        String out = server.send(lines("click Bob 4", "click Bob 22", "chat Bob three", "click Bob 1", "click Bob 4",
                "click Bob 3", "chat Bob &cTWO", "click Bob 2", "click Bob 6")).await("Lore line 3 removed.");
        assertTrue(out.contains("[Bob] Lore line added.\n"), out);
        assertTrue(out.contains("[Bob] opens \"Lore Line 1\" (9 slots)\n"), out);
        assertTrue(out.contains("[Bob] Lore line 1 updated.\n"), out);
        assertTrue(server.guis().contains("lore:\n        - §cTWO\n        - one\n        actions"), server.guis());
        // 23 and then 2 clear the lore, and 26 leads back to the slot menu, the last menu opened.
        out = server.send("click Bob 23", "click Bob 2", "click Bob 26").stop();
        assertTrue(out.contains("[Bob] Lore cleared.\n"), out);
        assertTrue(linesOf(out, "[Bob] opens").endsWith("[Bob] opens \"Slot 4 | shop\" (9 slots)\n"), out);
        // A cleared lore is saved as an empty list, not dropped.
        assertTrue(server.guis().contains("lore: []"), server.guis());
    }

    @Test
    void actionsMenuRemovesAddsAndClearsActions() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // The actions menu lists each action as a clickable item. 22 opens the type picker, where
        // 5 adds close directly and 2 asks for a message in chat.
        String out = server.send(lines("click Bob 5", "click Bob 0", "click Bob 22", "click Bob 5", "click Bob 22",
                "click Bob 2", "chat Bob hello [player]")).await("Added message");
        assertTrue(out.contains("  0: PAPER \"message\" | Value: hi |  | Click to remove this action.\n"), out);
        assertTrue(out.contains("[Bob] Removed message action.\n"), out);
        assertTrue(out.contains("[Bob] opens \"Pick Action Type\" (9 slots)\n"), out);
        assertTrue(out.contains("[Bob] Added close action.\n"), out);
        assertTrue(out.contains("[Bob] Type the message to send.\n"), out);
        // close is saved with an empty value.
        assertTrue(server.guis().contains("          close: ''\n"), server.guis());
        assertTrue(server.guis().contains("          message: hello [player]\n"), server.guis());
        out = server.send("click Bob 23", "click Bob 2", "click Bob 26").stop();
        assertTrue(out.contains("[Bob] Actions cleared.\n"), out);
        // With every action cleared, the actions key goes from the file.
        assertFalse(server.guis().contains("actions"), server.guis());
    }

    @Test
    void quittingDropsTheWaitingPrompt() throws Exception {
        // Bob quits while the rename prompt waits. After he rejoins, his chat is ordinary chat
        // that Al sees.
        String out = run(SHOP, lines("click Bob 2", "quit Bob", "join Bob op", "chat Bob hello"));
        assertTrue(out.contains("[Al] <Bob> hello\n"), out);
        assertFalse(out.contains("Display name updated."), out);
    }

    @Test
    void editorAnswersCancelBadInputAndVanishedLinesOrGuis() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // Cancel and bad input both return to the slot menu, while an unknown %...% name is
        // accepted as a placeholder. 6 inside the delete screen backs out. Al clears the lore
        // before Bob answers the line prompt, so the answer finds no line. After the console
        // deletes the GUI, the next click in its slot menu closes it.
        String out = server.send(lines("click Bob 3", "chat Bob cancel", "click Bob 3", "chat Bob not_a_material",
                "click Bob 3", "chat Bob %no_such_placeholder%", "click Bob 6", "click Bob 6", "click Bob 4", "click Bob 1",
                "click Bob 3", "chat Al /gui edit shop 4 lore clear", "chat Bob late", "click Bob 26",
                "gui delete shop", "click Bob 2")).stop();
        assertTrue(out.contains("[Bob] Cancelled.\n[Bob] opens \"Slot 4 | shop\""), out);
        assertTrue(out.contains("[Bob] Invalid material or placeholder: not_a_material\n[Bob] opens \"Slot 4 | shop\""), out);
        assertTrue(out.contains("[Bob] Material set to placeholder %no_such_placeholder% (resolves per player, currently unresolved).\n"), out);
        assertTrue(out.contains("[Bob] closes \"Delete slot 4?\"\n[Bob] opens \"Slot 4 | shop\""), out);
        assertTrue(out.contains("[Bob] That lore line no longer exists.\n[Bob] opens \"Lore | Slot 4\" (27 slots)\n"), out);
        assertTrue(out.contains("[Bob] closes \"Slot 4 | shop\"\n[Bob] The GUI no longer exists.\n"), out);
    }
}
