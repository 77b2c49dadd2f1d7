/*
 * Implements /xp, which reports the player's level and total XP after checking xpbottle.view;
 * non-player senders are refused.
 */
package fr.jalravik.xpbottle.commands;

import fr.jalravik.xpbottle.XpBottle;
import fr.jalravik.xpbottle.utils.ColorUtils;
import fr.jalravik.xpbottle.utils.NumberFormatter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class XpCommand implements CommandExecutor {

    private final XpBottle plugin;

    public XpCommand(XpBottle plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players have a level, so other senders get a plain, uncolored reply.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Players only!");
            return true;
        }

        if (!player.hasPermission("xpbottle.view")) {
            player.sendMessage(ColorUtils.colorize(
                    plugin.getConfigManager().getPrefix() +
                            plugin.getConfigManager().getMessage("command.no-permission")
            ));
            return true;
        }

        int level = player.getLevel();
        // Reads the server's running total rather than the level-and-bar figure the withdraw
        // command computes, so the two numbers can differ.
        int xp = player.getTotalExperience();

        // Ne pas afficher d'XP négatif
        if (xp < 0) xp = 0;

        // The prefix joins the message before colorizing, the same way the /xpbottle replies are
        // built.
        String message = plugin.getConfigManager().getPrefix() +
                plugin.getConfigManager().getMessage("xp.view",
                        "level", String.valueOf(level),
                        "xp", NumberFormatter.format(plugin, xp));

        player.sendMessage(ColorUtils.colorize(message));
        return true;
    }
}
