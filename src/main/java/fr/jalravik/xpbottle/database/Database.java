package fr.jalravik.xpbottle.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface pour la gestion de la base de données
 */
public interface Database {
    /**
     * Must succeed before createTables() or getConnection() is used.
     */
    void connect() throws SQLException;
    void disconnect();
    void createTables() throws SQLException;
    /**
     * Returns null before connect().
     */
    Connection getConnection();
}
