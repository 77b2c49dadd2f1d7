// Stand-in for the server API's plugin.yml reader.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile extends YamlConfiguration {
    /**
     * A missing name, main or version gives null here, whereas Bukkit throws
     * InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) throws IOException {
        loadFromString(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
    }

    public String getName() { return getString("name", null); }

    public String getMain() { return getString("main", null); }

    public String getVersion() { return getString("version", null); }
}
