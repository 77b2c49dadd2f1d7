/*
 * Plugin entry point that builds the shared managers once on enable and exposes them through
 * getters, so commands and listeners reach the current instances through the plugin. onEnable
 * writes the default files first, then creates the configuration manager, detects ItemsAdder and
 * opens the database. Only after that does it register commands, the listener and the optional
 * update checker. reload swaps in fresh configuration and cooldown managers, and onDisable closes
 * the database.
 */
package fr.jalravik.xpbottle;

import fr.jalravik.xpbottle.commands.XpBottleCommand;
import fr.jalravik.xpbottle.commands.XpCommand;
import fr.jalravik.xpbottle.database.DatabaseManager;
import fr.jalravik.xpbottle.listeners.BottleListener;
import fr.jalravik.xpbottle.managers.ConfigManager;
import fr.jalravik.xpbottle.managers.CooldownManager;
import fr.jalravik.xpbottle.managers.UpdateChecker;

import org.bukkit.plugin.java.JavaPlugin;

public class XpBottle extends JavaPlugin {

    // Singleton
    private static XpBottle instance;

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private CooldownManager cooldownManager;
    private UpdateChecker updateChecker;

    private boolean itemsAdderEnabled = false;

    @Override
    public void onEnable() {
        // Set first so that getInstance returns this plugin to anything constructed later in
        // onEnable; it is null before enable.
        instance = this;

        // Sauvegarder les configs par défaut
        saveDefaultConfig();
        // The false flag keeps an existing lang.yml, so edits made on the server survive restarts.
        saveResource("lang.yml", false);

        // Initialiser les managers
        configManager = new ConfigManager(this);

        // Vérifier ItemsAdder
        if (getServer().getPluginManager().getPlugin("ItemsAdder") != null) {
            itemsAdderEnabled = true;
            getLogger().info("ItemsAdder detected! Using custom items for XP bottles.");
        }

        databaseManager = new DatabaseManager(this);
        databaseManager.initialize();

        cooldownManager = new CooldownManager();

        // Enregistrer les commandes
        getCommand("xpbottle").setExecutor(new XpBottleCommand(this));
        getCommand("xp").setExecutor(new XpCommand(this));

        // Enregistrer les listeners
        getServer().getPluginManager().registerEvents(new BottleListener(this), this);

        // Lancer l'update checker
        if (getConfig().getBoolean("update-notifier.enabled", true)) {
            updateChecker = new UpdateChecker(this);
            getServer().getPluginManager().registerEvents(updateChecker, this);
            updateChecker.checkUpdate();
        }

        getLogger().info("XpBottle v" + getDescription().getVersion() + " enabled!");
    }

    @Override
    public void onDisable() {
        // Null when enable stopped before the database was created, in which case close is
        // skipped.
        if (databaseManager != null) {
            databaseManager.close();
        }

        getLogger().info("XpBottle disabled!");
    }

    public void reload() {
        reloadConfig();
        configManager = new ConfigManager(this);
        // A new cooldown manager replaces the old one, so cooldowns recorded before reload are no
        // longer consulted by commands that fetch it through the getter.
        cooldownManager = new CooldownManager();

        // Réenregistrer les commandes
        getCommand("xpbottle").setExecutor(new XpBottleCommand(this));
    }

    // Getters
    public static XpBottle getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public boolean isItemsAdderEnabled() {
        return itemsAdderEnabled;
    }
}
