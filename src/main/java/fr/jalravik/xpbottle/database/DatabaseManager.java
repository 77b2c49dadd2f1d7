package fr.jalravik.xpbottle.database;

import fr.jalravik.xpbottle.XpBottle;

import java.sql.SQLException;

/**
 * Opens the plugin's database on enable and closes it on disable.
 */
public class DatabaseManager {
    private final XpBottle plugin;
    private final Database database;

    public DatabaseManager(XpBottle plugin) {
        this.plugin = plugin;
        this.database = new H2Database(plugin);
    }

    /**
     * A failure is only logged: the plugin goes on without its database.
     */
    public void initialize() {
        try {
            database.connect();
            database.createTables();
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to initialize database: " + e.getMessage());
        }
    }

    public void close() {
        database.disconnect();
    }
}
