/*
 * Checks material fields holding %...% names, and text placeholders with and without
 * PlaceholderAPI. Without it, registered material names map to a fixed material and other %...%
 * text is shown as typed. With the --placeholderapi flag, the same SHOP title, name, lore, actions
 * and if conditions resolve for each viewer. A material field can then resolve through the
 * viewer's own data.
 */
package me.velvaDor;

import static me.velvaDor.StandIn.linesOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Material placeholders and PlaceholderAPI (jobs 18 and 19), run in the stand-in server. */
class PlaceholderTest {
    static final String SHOP = """
            guis:
              shop:
                title: '%player_name% menu'
                size: 9
                items:
                  0:
                    material: PAPER
                    name: '&b%player_world%'
                    lore: ['%player_health% %server_online% %player_is_op%']
                    actions:
                      message: 'uuid %player_uuid%'
                      if: ['%player_health%:>=:20:message full:message low', '%server_online%:equals:2:message two online']
            """;

    @Test
    void registeredMaterialPlaceholdersShowTheirMaterial() throws Exception {
        StandIn server = new StandIn(false, SHOP);
        // %button_material% is set by command and %panel_material% through the editor's material
        // prompt. Waiting for the show output makes sure both are in the file before it is
        // changed.
        server.send("join Bob op", "chat Bob /gui edit shop 3 item %button_material%", "chat Bob /gui edit shop",
                "click Bob 4", "click Bob 3", "chat Bob %panel_material%", "gui show shop Bob").await("opens \"%player_name% menu\"");
        // Swaps the saved placeholder for another registered one, so the reload shows a different
        // material in slot 4.
        Files.writeString(server.guisFile(), server.guis().replace("'%panel_material%'", "'%danger_material%'"));
        String out = server.send("gui reload", "gui show shop Bob").stop();
        assertTrue(out.contains("  3: STONE_BUTTON \"%button_material%\"\n  4: BLACK_STAINED_GLASS_PANE \"\"\n"), out);
        assertTrue(out.endsWith("  3: STONE_BUTTON \"%button_material%\"\n  4: RED_WOOL \"\"\n[console] Showed GUI 'shop' to Bob\n"
                + "[VelvaDor] INFO VelvaDor has been disabled!\n"), out);
    }

    @Test
    void placeholderApiResolvesPerViewerInTextsActionsConditionsAndMaterials() throws Exception {
        // Diamond_Sword is a player whose name is also a material. Slot 1's %player_name% material
        // therefore resolves to DIAMOND_SWORD for him and falls back to STONE for Bob.
        String out = new StandIn(true, SHOP).send("join Bob op", "join Diamond_Sword", "chat Bob /gui", "chat Bob /gui edit shop",
                "click Bob 1", "click Bob 3", "chat Bob %player_name%", "gui show shop Diamond_Sword", "gui show shop Bob",
                "click Bob 0").stop();
        assertTrue(out.contains("[VelvaDor] INFO PlaceholderAPI found! Placeholders will be processed in GUIs.\n"), out);
        assertTrue(out.contains("[Bob] PlaceholderAPI: Enabled\n"), out);
        // %server_online% is 2 with both players joined, and %player_is_op% is the only lore value
        // that differs between the two viewers.
        assertTrue(out.contains("[Diamond_Sword] opens \"Diamond_Sword menu\" (9 slots)\n  0: PAPER \"world\" | 20.0 2 false\n"
                + "  1: DIAMOND_SWORD \"\"\n"), out);
        assertTrue(out.contains("[Bob] opens \"Bob menu\" (9 slots)\n  0: PAPER \"world\" | 20.0 2 true\n  1: STONE \"\"\n"), out);
        assertTrue(linesOf(out, "[Bob] ").matches("(?s).*\\[Bob] uuid [0-9a-f-]{36}\n.*"), out);
        // Bob's health of 20 meets the >= 20 condition, and two players are online, so both then
        // branches run.
        assertTrue(linesOf(out, "[Bob] ").contains("[Bob] full\n[Bob] two online\n"), out);
    }

    @Test
    void materialFieldsTakeRegisteredAndPlainNamesAndFallBackWhenUnresolved() throws Exception {
        // The command accepts %INFO_MATERIAL% and upper-cases paper, but refuses the unregistered
        // %unknown_material%. The editor prompt takes %player_name% as a per-player placeholder,
        // which stays unresolved without PlaceholderAPI, so slot 1 shows STONE even for
        // Diamond_Sword.
        String out = StandIn.run(SHOP, "join Bob op", "join Diamond_Sword", "chat Bob /gui edit shop 2 item %INFO_MATERIAL%",
                "chat Bob /gui edit shop 3 item paper", "chat Bob /gui edit shop 4 item %unknown_material%",
                "chat Bob /gui edit shop", "click Bob 1", "click Bob 3", "chat Bob %player_name%", "gui show shop Diamond_Sword");
        assertTrue(out.contains("[Bob] Invalid material or placeholder: %unknown_material%\n"), out);
        assertTrue(out.contains("[Bob] Material set to placeholder %player_name% (resolves per player, currently unresolved).\n"), out);
        assertTrue(out.contains("[Diamond_Sword] opens \"%player_name% menu\" (9 slots)\n  0: PAPER \"%player_world%\" | "
                + "%player_health% %server_online% %player_is_op%\n  1: STONE \"\"\n  2: LIGHT_BLUE_WOOL \"%INFO_MATERIAL%\"\n"
                + "  3: PAPER \"paper\"\n"), out);
    }
}
