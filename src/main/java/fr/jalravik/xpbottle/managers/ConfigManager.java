/*
 * Holds the plugin's texts and settings. Messages are read from lang.yml once, when the manager is
 * built, and cached in a map with a built-in English default per key. Every setting getter instead
 * reads the plugin's main configuration afresh on each call, mostly with a default. getMessage
 * fills %name% placeholders from key/value argument pairs, and other classes call the typed
 * getters when they build bottles, play sounds or notify admins.
 */
package fr.jalravik.xpbottle.managers;

import fr.jalravik.xpbottle.XpBottle;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final XpBottle plugin;
    private FileConfiguration langConfig;
    /**
     * Maps a message key to its raw text with & colour codes still in it. Only loadLanguage fills
     * it, so any key not listed there resolves to the not-found text.
     */
    private Map<String, String> messages;

    public ConfigManager(XpBottle plugin) {
        this.plugin = plugin;
        this.messages = new HashMap<>();
        // Messages are loaded only here, so later edits to lang.yml are not seen by this instance.
        loadLanguage();
    }

    private void loadLanguage() {
        File langFile = new File(plugin.getDataFolder(), "lang.yml");
        if (!langFile.exists()) {
            // On first run the bundled lang.yml is copied into the data folder. The false flag
            // would keep an existing copy, though this branch runs only when none exists.
            plugin.saveResource("lang.yml", false);
        }
        // Each key below takes the file's value when present and the literal default otherwise, so
        // a partial or missing lang.yml still gives a full message set.
        langConfig = YamlConfiguration.loadConfiguration(langFile);
        // The help text is a YAML list joined into one string. A missing list gives an empty
        // string rather than a default.
        messages.put("help", formatListToString(langConfig.getStringList("help")));
        messages.put("command.invalid-value", langConfig.getString("command.invalid-value", "&c✘ Invalid parameter: %value%"));
        messages.put("command.invalid-command", langConfig.getString("command.invalid-command", "&c✘ Invalid command or subcommand!"));
        messages.put("command.no-permission", langConfig.getString("command.no-permission", "&c✘ You do not have permission to use this command!"));
        messages.put("reload.success", langConfig.getString("reload.success", "&a✓ Configuration reloaded successfully!"));
        messages.put("reload.failure", langConfig.getString("reload.failure", "&c✘ Failed to reload configuration!"));
        messages.put("xpbottle.general.cooldown", langConfig.getString("xpbottle.general.cooldown", "&c✘ You must wait %time% seconds before using this command again!"));
        messages.put("xpbottle.withdraw.success", langConfig.getString("xpbottle.withdraw.success", "&a✓ You withdrew &f%amount% XP &ainto a bottle!"));
        messages.put("xpbottle.general.no-bottle", langConfig.getString("xpbottle.general.no-bottle", "&c✘ You don't have any XP bottles to redeem!"));
        messages.put("xpbottle.general.no-exp", langConfig.getString("xpbottle.general.no-exp", "&c✘ You don't have enough XP to create a bottle with that amount!"));
        messages.put("xpbottle.give.success", langConfig.getString("xpbottle.give.success", "&a✓ Gave %amount% XP bottle(s) to %player%!"));
        messages.put("xpbottle.give.failure", langConfig.getString("xpbottle.give.failure", "&c✘ Failed to give XP bottle(s)!"));
        messages.put("xpbottle.give.given", langConfig.getString("xpbottle.give.given", "&a✓ You received %amount% XP bottle(s) from %sender%!"));
        messages.put("xpbottle.redeem.success", langConfig.getString("xpbottle.redeem.success", "&a✓ You redeemed an XP bottle worth %exp% XP!"));
        messages.put("xpbottle.redeem.failure", langConfig.getString("xpbottle.redeem.failure", "&c✘ Failed to redeem XP bottle!"));
        messages.put("xp.view", langConfig.getString("xp.view", "&a✓ Level: &f%level% &7| &7XP: &f%xp%"));
        messages.put("xpbottle.reset.success", langConfig.getString("xpbottle.reset.success", "&a✓ The experience of %player% has been reset!"));
        messages.put("xpbottle.reset.target", langConfig.getString("xpbottle.reset.target", "&c✘ Your experience has been reset!"));
        messages.put("xpbottle.general.inventory-full", langConfig.getString("xpbottle.general.inventory-full", "&c✘ Your inventory is full, the bottle was dropped at your feet!"));
        messages.put("update-notifier", langConfig.getString("update-notifier", "&6A new version of XpBottle is available! &8(&fCurrent: &c✘ &c%current% &8| &fLatest: &a✔ &a%latest%&8)"));
    }

    /**
     * Puts a newline after every line, so ["a","b"] becomes "a\nb\n" and an empty list gives "".
     */
    private String formatListToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String line : list) sb.append(line).append("\n");
        return sb.toString();
    }

    /**
     * Placeholders come as name/value pairs: getMessage("xp.view", "level", 5, "xp", 120) turns
     * %level% into 5 and %xp% into 120. A trailing name without a value is skipped, values go
     * through String.valueOf so null becomes "null", and names absent from the text change
     * nothing.
     */
    public String getMessage(String key, Object... placeholders) {
        // An unknown key is not an error; it returns a readable text naming the key.
        String message = messages.getOrDefault(key, "Message not found: " + key);
        for (int i = 0; i < placeholders.length; i += 2) {
            if (i + 1 < placeholders.length)
                message = message.replace("%" + placeholders[i] + "%", String.valueOf(placeholders[i + 1]));
        }
        return message;
    }
    /**
     * Returns the ItemsAdder namespace from config, or null if not set.
     */
    public String getItemsAdderNamespace() {
        // Takes the text before the first colon, so "ns:item" gives "ns"; a value without a colon
        // gives null.
        String id = plugin.getConfig().getString("bottle.itemsadder_id", null);
        if (id != null && id.contains(":")) {
            return id.split(":")[0];
        }
        return null;
    }
    /**
     * Returns the ItemsAdder item ID from config, or null if not set.
     */
    public String getItemsAdderItemId() {
        // Only the part after the first colon is returned, so "a:b:c" gives "b". A value ending in
        // ":" has no second part and gives null.
        String id = plugin.getConfig().getString("bottle.itemsadder_id", null);
        if (id != null && id.contains(":") && !id.endsWith(":")) {
            return id.split(":")[1];
        }
        return null;
    }
    public String getPrefix() {
        return plugin.getConfig().getString("prefix", "&6XpBottle &7» ");
    }
    public int getMinExp() {
        // The default lower bound for bottle amounts is 50; this getter applies no range check.
        return plugin.getConfig().getInt("xpbottle.min-exp", 50);
    }
    public int getMaxExp() {
        // The default upper bound is 1000000000, which still fits in an int.
        return plugin.getConfig().getInt("xpbottle.max-exp", 1000000000);
    }
    public double getConversionRate() {
        // Read as a double with default 0.1 and no range check here.
        return plugin.getConfig().getDouble("xpbottle.conversion-rate", 0.1);
    }
    public int getCooldown() {
        return plugin.getConfig().getInt("xpbottle.cooldown", 10);
    }
    public boolean isDropEnabled() {
        return plugin.getConfig().getBoolean("xpbottle.drop", false);
    }
    public boolean isProtectedBottles() {
        return plugin.getConfig().getBoolean("xpbottle.protected-bottles", true);
    }
    public String getBottleMaterial() {
        return plugin.getConfig().getString("bottle.material", "EXPERIENCE_BOTTLE");
    }
    public String getBottleName() {
        return plugin.getConfig().getString("bottle.name", "&6&lXP Bottle");
    }
    public List<String> getBottleLore() {
        // There is no default: a missing bottle.lore gives an empty list, so bottles get no lore
        // lines.
        return plugin.getConfig().getStringList("bottle.lore");
    }
    public boolean isGlowEnabled() {
        return plugin.getConfig().getBoolean("bottle.glow", false);
    }
    public String getItemsAdderId() {
        return plugin.getConfig().getString("bottle.itemsadder_id", null);
    }
    public boolean isSoundEnabled(String type) {
        // The key is built from the sound type, so "redeem" reads sound.redeem.enabled. Sounds
        // play unless the key is set to false.
        return plugin.getConfig().getBoolean("sound." + type + ".enabled", true);
    }
    public String getSound(String type) {
        // The fallback is ENTITY_PLAYER_LEVELUP only for "redeem" and ENTITY_EXPERIENCE_ORB_PICKUP
        // for any other type. Either way, the value must match a Sound constant name for
        // BottleListener to use it.
        return plugin.getConfig().getString(
            "sound." + type + ".sound",
            type.equals("redeem") ? "ENTITY_PLAYER_LEVELUP" : "ENTITY_EXPERIENCE_ORB_PICKUP"
        );
    }

    public int getNumberFormatMode() {
        // The mode is read as a plain integer with default 0.
        return plugin.getConfig().getInt("number-formatting.mode", 0);
    }
    public String getNumberFormatPattern() {
        return plugin.getConfig().getString("number-formatting.formatted", "#,###");
    }
    public String getTooltipStyle() {
        // Config key: bottle.tooltip_style, expected as "namespace:path"
        return plugin.getConfig().getString("bottle.tooltip_style", null);
    }
    public String getNumberFormatLocale() {
        // The locale tag is read from number-formatting.short, not from a key named locale; it
        // defaults to en_US.
        return plugin.getConfig().getString("number-formatting.short", "en_US");
    }
}
