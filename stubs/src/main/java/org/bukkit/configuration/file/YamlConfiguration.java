// Stand-in for the server API's YAML configuration.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;

public class YamlConfiguration extends FileConfiguration {
    /** A missing or unreadable file gives an empty configuration, as on a server. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath()));
        } catch (Exception e) {
            config.loadFromString("");
        }
        return config;
    }
}
