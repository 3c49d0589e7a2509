// Stand-in for PlaceholderAPI (not the real plugin): the one method VelvaDor reaches by reflection,
// resolving a few placeholders from the stand-in server's own values.
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    /** Replaces the placeholders it knows for the player; any other %...% stays as it is. */
    public static String setPlaceholders(Player player, String text) {
        if (text == null || player == null) return text;
        return text.replace("%player_name%", player.getName())
                .replace("%player_uuid%", player.getUniqueId().toString())
                .replace("%player_world%", player.getWorld().getName())
                .replace("%player_health%", String.valueOf(player.getHealth()))
                .replace("%player_is_op%", String.valueOf(player.isOp()))
                .replace("%server_online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
    }
}
