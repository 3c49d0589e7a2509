/*
 * Expands placeholders in player-facing text and turns configured strings into Bukkit materials,
 * using PlaceholderAPI through reflection when it is installed. The first call to
 * isPlaceholderAPIAvailable checks for PlaceholderAPI and caches the result in static fields,
 * along with the reflected setPlaceholders method that later calls invoke. getMaterial checks
 * registered %name% aliases before Material names, and getMaterialForPlayer expands player
 * placeholders first so a configured value can pick a material per player. setPlaceholders applies
 * its own fixed replacements and colour codes before handing the text to PlaceholderAPI.
 */
package me.velvaDor.utils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.velvaDor.VelvaDor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class PlaceholderUtil {

    /**
     * Null means not checked yet. After the first check it stays true or false, so PlaceholderAPI
     * being enabled later is not noticed.
     */
    private static Boolean placeholderAPIAvailable = null;
    /**
     * Stays null unless the first availability check finds the method, so callers test it
     * alongside the flag.
     */
    private static Method placeholderMethod = null;
    /**
     * Keys are stored lower-cased and without the surrounding percent signs. Registering the same
     * name again replaces the earlier material.
     */
    private static final Map<String, Material> materialPlaceholders = new HashMap<>();

    public static void registerMaterialPlaceholder(String placeholderName, Material material) {
        materialPlaceholders.put(placeholderName.toLowerCase(), material);
    }

    public static Material getMaterial(String materialName) {
        if (materialName == null || materialName.isEmpty()) return null;

        // Check registered placeholders first (e.g., %purse_status%)
        if (materialName.startsWith("%") && materialName.endsWith("%")) {
            // For example, "%Purse_Status%" becomes the key "purse_status". If no alias is
            // registered under it, the full string, percent signs included, goes to valueOf below.
            String placeholder = materialName.substring(1, materialName.length() - 1).toLowerCase();
            Material material = materialPlaceholders.get(placeholder);
            if (material != null) return material;
        }

        // Otherwise, treat as standard material name
        try {
            // This is an exact enum-name match after upper-casing, so "diamond_sword" gives
            // DIAMOND_SWORD, while names with spaces or unknown names give null.
            return Material.valueOf(materialName.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isPlaceholderAPIAvailable() {
        if (placeholderAPIAvailable == null) {
            try {
                Plugin placeholderAPI = Bukkit.getPluginManager().getPlugin("PlaceholderAPI");
                // A PlaceholderAPI plugin that is installed but disabled counts as unavailable.
                placeholderAPIAvailable = placeholderAPI != null && placeholderAPI.isEnabled();
                if (placeholderAPIAvailable) {
                    Class<?> papiClass = Class.forName("me.clip.placeholderapi.PlaceholderAPI");

                    // The reflected method is kept for reuse. Because it is static, every invoke
                    // passes null as the receiver.
                    placeholderMethod = papiClass.getMethod("setPlaceholders", Player.class, String.class);

                    VelvaDor.getInstance().getLogger().info("PlaceholderAPI found! Placeholders will be processed in GUIs.");
                    VelvaDor.getInstance().getLogger().info("Available plugins: " + 
                        String.join(", ", Arrays.stream(Bukkit.getPluginManager().getPlugins())
                            .map(p -> p.getName())
                            .toArray(String[]::new)));
                } else {
                    VelvaDor.getInstance().getLogger().warning("PlaceholderAPI not found. Placeholders will not be processed in GUIs.");
                }
            } catch (Exception e) {
                // Any setup failure, such as the class or method not being found, caches false, so
                // setup is never retried.
                placeholderAPIAvailable = false;
                VelvaDor.getInstance().getLogger().warning("Error setting up PlaceholderAPI: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return placeholderAPIAvailable;
    }

    // Resolves PlaceholderAPI placeholders only, without the built-in replacements or color code handling.
    public static String setPlaceholdersRaw(Player player, String text) {
        // Unlike setPlaceholders, null or empty input is returned unchanged rather than as "".
        if (text == null || text.isEmpty() || player == null) return text;
        if (isPlaceholderAPIAvailable() && placeholderMethod != null) {
            try {
                return (String) placeholderMethod.invoke(null, player, text);
            } catch (Exception e) {
                VelvaDor.getInstance().getLogger().warning("Error resolving PAPI placeholder '" + text + "': " + e.getMessage());
                return text;
            }
        }
        return text;
    }

    // Resolves per-player placeholders (e.g. %player_world%) embedded in the material field,
    // then looks up the material by name. Falls through to plain match for non-placeholder values.
    public static Material getMaterialForPlayer(Player player, String materialName) {
        if (materialName == null || materialName.isEmpty()) return null;
        String resolved = materialName;
        if (resolved.contains("%") && player != null) {
            resolved = setPlaceholdersRaw(player, resolved);
            // Section signs from coloured placeholder output are removed and the result trimmed
            // before the material lookup.
            if (resolved != null) resolved = resolved.replace("§", "").trim();
        }
        return getMaterial(resolved);
    }

    // Accepts a player and text, handles &, [player], and PlaceholderAPI
    public static String setPlaceholders(Player player, String text) {
        // Null and empty input both give "", so callers never receive null from this method.
        if (text == null || text.isEmpty()) return "";
        // Only '&' becomes '§' here; the [player] and %...% tokens are left as written.
        if (player == null) {
            // No player context, just handle color codes
            return text.replace("&", "§");
        }
        // Handle [player] and %player%
        String processed = text
                .replace("[player]", player.getName())
                .replace("%player%", player.getName())
                .replace("%uuid%", player.getUniqueId().toString())
                .replace("%world%", player.getWorld().getName())
                .replace("%health%", String.valueOf(player.getHealth()))
                .replace("%max_health%", String.valueOf(player.getMaxHealth()))
                .replace("%food%", String.valueOf(player.getFoodLevel()))
                .replace("%level%", String.valueOf(player.getLevel()))
                .replace("%gamemode%", player.getGameMode().name().toLowerCase())
                .replace("%displayname%", player.getDisplayName());

        // Handle color codes
        processed = processed.replace("&", "§");

        // Handle PlaceholderAPI if available
        if (isPlaceholderAPIAvailable() && placeholderMethod != null) {
            try {
                // The fixed tokens are already replaced and colours converted at this point, so
                // PlaceholderAPI sees neither %player% nor '&'. Any '&' in its output stays
                // unconverted. Health values appear as doubles, such as "20.0".
                String result = (String) placeholderMethod.invoke(null, player, processed);
                // Log if placeholders were actually processed
                if (processed.contains("%") && !processed.equals(result)) {
                    VelvaDor.getInstance().getLogger().info("PlaceholderAPI processed: " + processed + " -> " + result);
                }
                return result;
            } catch (Exception e) {
                VelvaDor.getInstance().getLogger().warning("Error setting PlaceholderAPI placeholders: " + e.getMessage());
                e.printStackTrace();
                // On failure the text keeps the fixed replacements and colour codes but no
                // PlaceholderAPI values.
                return processed;
            }
        }
        return processed;
    }
}
