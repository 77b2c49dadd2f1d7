/*
 * Finds the newest published version and keeps it for join notices. checkUpdate fetches a version
 * list in a background task and stores the first version_number found, setting a flag when it
 * differs from the running version. onPlayerJoin reads those fields later and, after a delay,
 * messages admins. A player who joins before a check completes sees no notice.
 */
package fr.jalravik.xpbottle.managers;

import fr.jalravik.xpbottle.XpBottle;
import fr.jalravik.xpbottle.utils.ColorUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Checks the version list at update-notifier.url (the public Modrinth API by default) once per
 * call off the main thread, and notifies admins on join.
 */
public class UpdateChecker implements Listener {
    private static final String PROJECT_ID = "xpbottle";
    private static final String API_URL = "https://api.modrinth.com/v2/project/" + PROJECT_ID + "/version";
    private final XpBottle plugin;
    /**
     * Both fields keep their starting values until a check succeeds, and a later failed check does
     * not clear them.
     */
    private String latestVersion = null;
    private boolean updateAvailable = false;

    public UpdateChecker(XpBottle plugin) {
        this.plugin = plugin;
    }

    public void checkUpdate() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // The URL can be set in the config; without update-notifier.url, the project's
                // version endpoint is used.
                HttpURLConnection conn = (HttpURLConnection) new URL(plugin.getConfig().getString("update-notifier.url", API_URL)).openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "XpBottle/" + plugin.getDescription().getVersion());
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // The \\A delimiter makes the scanner return the whole body as one token.
                // Try-with-resources closes both the scanner and the stream.
                try (InputStream is = conn.getInputStream(); Scanner scanner = new Scanner(is).useDelimiter("\\A")) {
                    String response = scanner.hasNext() ? scanner.next() : "";
                    // Simple extraction of version_number
                    int idx = response.indexOf("\"version_number\":\"");
                    // The body is not parsed as JSON; only the first "version_number":" match
                    // counts. A body without it ends the task without any log line.
                    if (idx == -1) return;
                    int start = idx + "\"version_number\":\"".length();
                    // The value runs up to the next double quote, so ..."version_number":"x.y",...
                    // yields x.y.
                    latestVersion = response.substring(start, response.indexOf("\"", start));
                }
                String current = plugin.getDescription().getVersion();
                // Any difference from the running version counts as an update, even an older
                // remote version, because no ordering comparison is made.
                if (!current.equals(latestVersion)) {
                    updateAvailable = true;
                    plugin.getLogger().info("New version available: " + latestVersion);
                    if (plugin.getConfig().getBoolean("update-notifier.notify-console", true)) {
                        plugin.getLogger().warning("A new version of XpBottle is available! Current: " + current + " Latest: " + latestVersion);
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not check for updates: " + e.getMessage());
            }
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Join notices are on unless update-notifier.on-join is false; the admin permission is
        // checked next.
        if (!plugin.getConfig().getBoolean("update-notifier.on-join", true)) return;
        Player player = event.getPlayer();
        if (!player.hasPermission("xpbottle.admin")) return;
        if (latestVersion != null && updateAvailable) {
            // The notice is scheduled 40 ticks after the join rather than sent during the event.
            Bukkit.getScheduler().runTaskLater(plugin, () -> sendNotification(player), 40L);
        }
    }

    private void sendNotification(Player player) {
        String msg = plugin.getConfigManager().getMessage(
            "update-notifier",
            "current", plugin.getDescription().getVersion(),
            "latest", latestVersion
        );
        player.sendMessage(ColorUtils.colorize(msg));
    }

    public boolean isUpdateAvailable() { return updateAvailable; }
    public String getLatestVersion() { return latestVersion; }
}
