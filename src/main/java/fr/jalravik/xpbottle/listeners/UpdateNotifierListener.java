/*
 * On join, tells players with xpbottle.admin that a newer release exists. It reads the result the
 * plugin's update checker stored and fills the update-notifier message with the running and latest
 * versions.
 */
package fr.jalravik.xpbottle.listeners;

import fr.jalravik.xpbottle.XpBottle;
import fr.jalravik.xpbottle.utils.ColorUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateNotifierListener implements Listener {
    private final XpBottle plugin;
    public UpdateNotifierListener(XpBottle plugin) { this.plugin = plugin; }
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission("xpbottle.admin")) return;
        // The checker can be null, and its flag stays false until its background check has
        // finished, so players who join earlier are told nothing.
        if (plugin.getUpdateChecker() != null && plugin.getUpdateChecker().isUpdateAvailable()) {
            String message = plugin.getConfigManager().getMessage(
                "update-notifier",
                "current", plugin.getDescription().getVersion(),
                "latest", plugin.getUpdateChecker().getLatestVersion()
            );
            player.sendMessage(ColorUtils.colorize(message));
        }
    }
}
