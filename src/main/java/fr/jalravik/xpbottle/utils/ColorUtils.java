package fr.jalravik.xpbottle.utils;

import org.bukkit.ChatColor;

/**
 * Couleurs des messages
 */
public class ColorUtils {

    /**
     * Turns '&' colour codes into the server's '§' codes.
     */
    public static String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
