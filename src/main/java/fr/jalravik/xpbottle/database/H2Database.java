/*
 * Embedded H2 implementation of Database. connect opens a file-backed connection under the
 * plugin's data folder, createTables must run after connect because it uses that connection, and
 * disconnect closes it.
 */
package fr.jalravik.xpbottle.database;

import fr.jalravik.xpbottle.XpBottle;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class H2Database implements Database {

    private final XpBottle plugin;
    private Connection connection;

    public H2Database(XpBottle plugin) {
        this.plugin = plugin;
    }

    @Override
    public void connect() throws SQLException {
        File dbFile = new File(plugin.getDataFolder(), "database");
        if (!dbFile.exists()) {
            dbFile.mkdirs();
        }

        // An absolute path to database/xpbottle keeps the location independent of the server's
        // working directory.
        String url = "jdbc:h2:" + new File(dbFile, "xpbottle").getAbsolutePath();
        connection = DriverManager.getConnection(url);
    }

    @Override
    public void disconnect() {
        try {
            // Does nothing when never connected or already closed; a close failure is logged
            // rather than thrown, so shutdown continues.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Failed to close database connection: " + e.getMessage());
        }
    }

    @Override
    public void createTables() throws SQLException {
        // IF NOT EXISTS lets this run on every start without touching existing rows; total_exp and
        // last_updated take defaults when an insert omits them.
        String sql = "CREATE TABLE IF NOT EXISTS xp_players (" +
                "uuid VARCHAR(36) PRIMARY KEY," +
                "player_name VARCHAR(16) NOT NULL," +
                "total_exp INT DEFAULT 0," +
                "last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                ")";

        try (Statement stmt = connection.createStatement()) {
            stmt.execute(sql);
        }
    }

    @Override
    public Connection getConnection() {
        return connection;
    }
}
