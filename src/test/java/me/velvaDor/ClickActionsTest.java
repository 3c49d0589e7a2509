/*
 * Checks what a player sees when they click or drag inside a shown GUI. Each test starts a fresh
 * server with StandIn.run, feeds it console lines in order and gets back everything the server
 * printed. The assertions then look for exact printed sequences, so the order of the fed lines
 * decides what must follow what. MENU supplies items carrying each kind of action, and ifs builds
 * a one-item GUI from a list of condition strings. Every run is stopped before its checks, so the
 * tests share no state.
 */
package me.velvaDor;

import static me.velvaDor.StandIn.linesOf;
import static me.velvaDor.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Clicking the items of a shown GUI (jobs 12 to 14), run in the stand-in server. */
class ClickActionsTest {
    /**
     * Slot 0 carries several action types at once, including one well-formed and one malformed
     * sound, so a single click checks the played sound and the warning together. Slots 1 to 4 each
     * hold one action, and the GUI other is the target of the console, open and open-for-a-player
     * forms.
     */
    static final String MENU = """
            guis:
              other: {title: Other, size: 9}
              menu:
                title: '&aMenu'
                size: 9
                items:
                  0:
                    material: STONE
                    actions:
                      message: '&aHi [player]'
                      broadcast: '%player% clicked'
                      sound: ['ENTITY_PLAYER_LEVELUP:0.5:2', 'NO_SUCH_SOUND']
                      player: gui list
                  1: {material: STONE, actions: {console: 'gui show other [player]'}}
                  2: {material: STONE, actions: {close: ''}}
                  3: {material: STONE, actions: {open: other}}
                  4: {material: STONE, actions: {open: 'other:Al'}}
            """;

    /** A GUI whose one item holds the given if actions, in order. */
    static String ifs(String... conditions) {
        // The header ends in an empty if key, and the loop appends each condition as a quoted list
        // entry under it, so the item's if actions keep the order given.
        StringBuilder gui = new StringBuilder("guis:\n  menu:\n    title: Menu\n    size: 9\n    items:\n"
                + "      0:\n        material: STONE\n        actions:\n          if:\n");
        for (String condition : conditions) gui.append("          - '").append(condition).append("'\n");
        return gui.toString();
    }

    @Test
    void clickRunsEveryActionOfTheItem() throws Exception {
        // Bob joins as an operator and Al as a plain player. The menu is shown again before clicks
        // 2, 3 and 4 because the earlier clicks close it or replace it with another GUI.
        String out = run(MENU, "join Bob op", "join Al", "gui show menu Bob", "click Bob 0", "click Bob 1",
                "gui show menu Bob", "click Bob 2", "gui show menu Bob", "click Bob 3", "gui show menu Bob", "click Bob 4");
        assertTrue(out.contains("[Bob] Hi Bob\n"), out);
        // The broadcast reaches the other player and the console, with %player% filled by the
        // clicker's name, not by the receiver's.
        assertTrue(out.contains("[Al] Bob clicked\n"), out);
        assertTrue(out.contains("[console] Bob clicked\n"), out);
        // The entry 'ENTITY_PLAYER_LEVELUP:0.5:2' is expected to play with volume 0.5 and pitch
        // 2.0, while the entry with no colons is reported as a warning.
        assertTrue(out.contains("[Bob] sound ENTITY_PLAYER_LEVELUP 0.5 2.0\n"), out);
        assertTrue(out.contains("[VelvaDor] WARNING Invalid sound format: NO_SUCH_SOUND\n"), out);
        assertTrue(out.contains("[Bob] Available GUIs:\n"), out);
        // The console action runs the show command with Bob in place of [player]. Menu closes,
        // other opens, and the console, as the sender, receives the confirmation.
        assertTrue(out.contains("[Bob] closes \"Menu\"\n[Bob] opens \"Other\" (9 slots)\n[console] Showed GUI 'other' to Bob\n"), out);
        // The close action closes the view before the click is reported cancelled. The next show
        // then reopens Menu.
        assertTrue(out.contains("[Bob] closes \"Menu\"\n[Bob] click 2 cancelled\n[Bob] opens \"Menu\""), out);
        assertTrue(out.contains("[Bob] closes \"Menu\"\n[Bob] click 3 cancelled\n[Bob] opens \"Other\" (9 slots)\n"), out);
        // 'other:Al' opens other for Al rather than for the clicker, and the clicker is the one
        // told it was opened.
        assertTrue(out.contains("[Bob] click 4 cancelled\n[Al] opens \"Other\" (9 slots)\n[Bob] Opened GUI 'other' for Al\n"), out);
    }

    @Test
    void ifActionsChooseThenOrElse() throws Exception {
        // Each condition reads subject:operator:value:then:else. A branch may separate its action
        // type from its value with = (message=admin) or with a space (message in world).
        String gui = ifs("permission:equals:velvador.admin:message=admin:message=not admin",
                "world:equals:world:message in world:message elsewhere",
                "%health%:>=:10:message healthy:message hurt");
        String out = run(gui, "join Bob op", "join Al", "gui show menu Bob", "click Bob 0", "gui show menu Al", "click Al 0");
        // Bob, an operator, passes the velvador.admin check and Al does not, so only the first
        // condition picks different branches. linesOf keeps each player's lines apart so lines
        // from the other player cannot break the run.
        assertTrue(linesOf(out, "[Bob] ").contains("[Bob] admin\n[Bob] in world\n[Bob] healthy\n"), out);
        assertTrue(linesOf(out, "[Al] ").contains("[Al] not admin\n[Al] in world\n[Al] healthy\n"), out);
    }

    @Test
    void clicksAndDragsAreCancelledInShownGuisEditorViewAndMenus() throws Exception {
        // The edit command replaces the shown GUI with the editor, where clicking slot 8 opens
        // that slot's menu. The last drag and click therefore land in the slot menu.
        String out = run(MENU, "join Bob op", "gui show menu Bob", "click Bob 8", "drag Bob 0",
                "chat Bob /gui edit menu", "drag Bob 0", "click Bob 8", "drag Bob 0", "click Bob 0");
        // In a shown GUI, both the empty slot 8 and a drag are cancelled without running anything.
        assertTrue(out.contains("[Bob] click 8 cancelled\n[Bob] drag 0 cancelled\n[Bob] closes \"Menu\"\n"), out);
        // The editor title keeps the raw &a code of the GUI title. The click there plays a button
        // sound before switching views.
        assertTrue(out.contains("[Bob] drag 0 cancelled\n[Bob] sound UI_BUTTON_CLICK 0.5 1.4\n"
                + "[Bob] closes \"Editing: &aMenu\"\n[Bob] opens \"Slot 8 | menu\" (9 slots)\n"), out);
        // The editor's click on slot 8 is reported cancelled only after the slot menu has opened,
        // so its cancel line sits directly before the slot menu's cancelled drag and click 0.
        // Clicking slot 0 there runs none of the item's actions, as the missing Hi Bob confirms.
        assertTrue(out.contains("[Bob] click 8 cancelled\n[Bob] drag 0 cancelled\n[Bob] click 0 cancelled\n"), out);
        assertFalse(out.contains("Hi Bob"), out);
    }

    @Test
    void conditionOperatorsCompareNumbersAndText() throws Exception {
        // Bob is at level 0 with 20 food, in survival, named Bob and standing in world. Each
        // condition prints its number with yes or no.
        String gui = ifs("%level%:>:5:message 1 yes:message 1 no", "%level%:<:5:message 2 yes:message 2 no",
                "%food%:>=:20:message 3 yes:message 3 no", "%food%:<=:19:message 4 yes:message 4 no",
                "%gamemode%:equals:SURVIVAL:message 5 yes:message 5 no", "%gamemode%:!=:survival:message 6 yes:message 6 no",
                "%displayname%:contains:ob:message 7 yes:message 7 no", "%displayname%:!contains:ob:message 8 yes:message 8 no",
                "%displayname%:startswith:bo:message 9 yes:message 9 no", "%displayname%:endswith:x:message 10 yes:message 10 no",
                "%displayname%:>:5:message 11 yes:message 11 no", "world:!=:world_nether:message 12 yes:message 12 no",
                "world:startswith:nether:message 13 yes:message 13 no", "permission:!=:velvador.admin:message 14 yes:message 14 no");
        String out = run(gui, "join Bob op", "gui show menu Bob", "click Bob 0");
        // The expected results: 5 and 9 pass although SURVIVAL and bo differ in case from the
        // player's values. 11 fails because Bob cannot be compared as a number with 5.
        assertTrue(linesOf(out, "[Bob] ").contains("[Bob] 1 no\n[Bob] 2 yes\n[Bob] 3 yes\n[Bob] 4 no\n[Bob] 5 yes\n[Bob] 6 no\n[Bob] 7 yes\n"
                + "[Bob] 8 no\n[Bob] 9 yes\n[Bob] 10 no\n[Bob] 11 no\n[Bob] 12 yes\n[Bob] 13 no\n[Bob] 14 yes\n"), out);
    }

    @Test
    void ifDispatchTakesBothFormsAndAMissingElseDoesNothing() throws Exception {
        // Covered cases: = in the then branch, = in the else branch, an else left empty after a
        // trailing colon, no else at all, and a bare close with no value.
        String gui = ifs("%level%:equals:0:broadcast=then form", "%level%:equals:1:message never:message=else form",
                "%level%:equals:1:message never:", "%level%:equals:1:message never", "%level%:equals:0:close");
        String out = run(gui, "join Bob op", "gui show menu Bob", "click Bob 0");
        // The broadcast also reaches Bob, so it shows among his lines ahead of the else form and
        // the close.
        assertTrue(linesOf(out, "[Bob] ").contains("[Bob] then form\n[Bob] else form\n[Bob] closes \"Menu\"\n"), out);
        assertFalse(out.contains("never"), out);
    }
}
