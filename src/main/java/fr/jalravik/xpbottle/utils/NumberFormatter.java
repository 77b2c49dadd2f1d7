package fr.jalravik.xpbottle.utils;

import fr.jalravik.xpbottle.XpBottle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Utilitaire de formatage des nombres pour XpBottle
 */
public class NumberFormatter {

    /**
     * Formate un nombre selon la configuration du plugin
     */
    public static String format(XpBottle plugin, int number) {
        // Protection contre les valeurs négatives
        if (number < 0) {
            number = 0;
        }

        int mode = plugin.getConfigManager().getNumberFormatMode();

        switch (mode) {
            case 1: // Court (9.9k, 9.9M)
                return formatShort(number);
            case 2: // Avec des espaces (10 000, 100 000)
                return formatWithSpaces(number);
            default: // Motif et locale de la configuration
                return formatWithPattern(plugin,number);
        }
    }

    /**
     * formate un nombre selon le motif et la locale de la configuration
     */
    private static String formatWithPattern(XpBottle plugin, int number) {
        // Protection contre les valeurs négatives
        if (number < 0) {
            number = 0;
        }

        String pattern = plugin.getConfigManager().getNumberFormatPattern();
        String localeStr = plugin.getConfigManager().getNumberFormatLocale(); // "en_US" ou "fr_FR"

        Locale locale;
        // Any locale value other than these two falls back to Locale.US.
        if ("en_US".equals(localeStr)) {
            locale = Locale.US;
        } else if ("fr_FR".equals(localeStr)) {
            locale = Locale.FRANCE;
        } else {
            // Valeurs par défaut
            locale = Locale.US;  // Pour les virgules
        }

        // Utiliser DecimalFormatSymbols pour s'assurer du bon symbole
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);

        DecimalFormat formatter = new DecimalFormat(pattern, symbols);

        return formatter.format(number);
    }

    /**
     * formate un nombre en format court (9.9k, 9.9M, 9.9B)
     */
    private static String formatShort(int number) {
        // Protection contre les valeurs négatives
        if (number < 0) {
            number = 0;
        }

        if (number >= 1000000000) {
            // One decimal with rounding: 1 950 000 000 gives "2.0B"; values near a threshold can
            // round up, e.g. 999 950 gives "1000.0k". The decimal mark follows the default locale.
            return String.format("%.1fB", number / 1_000_000_000.0);
        } else if (number >= 1000000) {
            return String.format("%.1fM", number / 1_000_000.0);
        } else if (number >= 1000) {
            return String.format("%.1fk", number / 1_000.0);
        } else {
            return String.valueOf(number);
        }
    }

    /**
     * formate un nombre avec des espaces comme séparateurs (10 000)
     */
    private static String formatWithSpaces(int number) {
        // Protection contre les valeurs négatives
        if (number < 0) {
            number = 0;
        }

        // %,d uses the default locale's grouping character, so only a comma separator becomes a
        // space; under a locale that groups with another character, that character is kept.
        return String.format("%,d", number).replace(',', ' ');
    }

    /**
     * Parse un nombre formaté (retourne la valeur numérique)
     */
    public static int parse(XpBottle plugin, String text) {
        if (text == null) {
            return 0;
        }
        text = text.toLowerCase().trim();

        try {
            if (text.endsWith("k")) {
                // Suffix input is truncated toward zero: "1.5k" gives 1500, "0.0015k" gives 1.
                return (int) (Double.parseDouble(text.substring(0, text.length() - 1)) * 1000);
            } else if (text.endsWith("m")) {
                return (int) (Double.parseDouble(text.substring(0, text.length() - 1)) * 1000000);
            } else if (text.endsWith("b")) {
                // The product is computed as a double and then cast; values past Integer.MAX_VALUE
                // become Integer.MAX_VALUE, e.g. "3b" gives 2147483647.
                return (int) (Double.parseDouble(text.substring(0, text.length() - 1)) * 1000000000);
            } else {
                // Grouped text such as "10 000" or "1,000" fails here and falls to the catch,
                // returning 0.
                return Integer.parseInt(text);
            }
        } catch (Exception e) {
            // Any unparsable text yields 0, the same as null input, so 0 cannot be told apart from
            // an error.
            return 0;
        }
    }
}
