package me.velvaDor;

import java.io.File;
import java.io.IOException;

import me.velvaDor.commands.GUICommand;
import me.velvaDor.gui.GUIManager;
import me.velvaDor.gui.editor.ChatInputListener;
import me.velvaDor.gui.editor.EditorMenus;
import me.velvaDor.listeners.GUIListener;
import me.velvaDor.utils.PlaceholderUtil;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class VelvaDor extends JavaPlugin {
    private static VelvaDor instance;
    private GUIManager guiManager;
    private File guiDataFile;

    private FileConfiguration guiData;

    @Override
    public void onEnable() {
        instance = this;

        // Create plugin directory if it doesn't exist
        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
        }

        // Create GUI data file if it doesn't exist
        guiDataFile = new File(getDataFolder(), "guis.yml");
        if (!guiDataFile.exists()) {
            try {
                guiDataFile.createNewFile();
            } catch (IOException e) {
                getLogger().severe("Could not create guis.yml file!");
                e.printStackTrace();
            }
        }

        // Load GUI data
        guiData = YamlConfiguration.loadConfiguration(guiDataFile);

        // Initialize GUI manager
        guiManager = new GUIManager(this);

        // Initialize editor menus
        EditorMenus.init(this);

        // Register commands and listeners
        GUICommand guiCommand = new GUICommand(this);
        getCommand("gui").setExecutor(guiCommand);
        getCommand("gui").setTabCompleter(guiCommand);

        // Register event listeners
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatInputListener(this), this);

        // Pre-register common material placeholders
        initializeMaterialPlaceholders();

        // Check if PlaceholderAPI is available
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            getLogger().info("PlaceholderAPI found! Placeholders will be processed in GUIs.");
        } else {
            getLogger().info("PlaceholderAPI not found. Placeholders will not be processed in GUIs.");
        }

        getLogger().info("VelvaDor has been enabled successfully!");
    }

    /**
     * Initialize common material placeholders
     */
    private void initializeMaterialPlaceholders() {
        // Register some common button materials as placeholders that point to real materials
        PlaceholderUtil.registerMaterialPlaceholder("button_material", Material.STONE_BUTTON);
        PlaceholderUtil.registerMaterialPlaceholder("panel_material", Material.BLACK_STAINED_GLASS_PANE);
        PlaceholderUtil.registerMaterialPlaceholder("success_material", Material.LIME_WOOL);
        PlaceholderUtil.registerMaterialPlaceholder("danger_material", Material.RED_WOOL);
        PlaceholderUtil.registerMaterialPlaceholder("info_material", Material.LIGHT_BLUE_WOOL);

        getLogger().info("Initialized default material placeholders");
    }

    @Override
    public void onDisable() {
        // Save GUI data
        saveGUIData();
        getLogger().info("VelvaDor has been disabled!");
    }

    /**
     * Save GUI data to file
     */
    public void saveGUIData() {
        try {
            guiData.save(guiDataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save GUI data!");
            e.printStackTrace();
        }
    }

    /**
     * Get plugin instance
     */
    public static VelvaDor getInstance() {
        return instance;
    }

    /**
     * Get GUI manager
     */
    public GUIManager getGuiManager() {
        return guiManager;
    }

    /**
     * Get GUI data configuration
     */
    public FileConfiguration getGuiData() {
        return guiData;
    }
}
