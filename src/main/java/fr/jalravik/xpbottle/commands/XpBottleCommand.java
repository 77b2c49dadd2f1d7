/*
 * Handles /xpbottle. With no arguments or "help" it shows help, and reload, give and reset are
 * admin actions, each gated by its own permission. Any other first word is read as an XP amount
 * per bottle followed by a bottle count, which withdraws the player's own XP into bottles.
 * Withdraw and give both create bottles through ItemBuilder and hand them out through giveItem,
 * which chooses between the inventory and the ground. Player-facing replies go through
 * sendMessage, which adds the configured prefix, fills placeholders and colorizes, and tab
 * completion offers only the subcommands the sender may use plus sample numbers.
 */
package fr.jalravik.xpbottle.commands;

import fr.jalravik.xpbottle.XpBottle;
import fr.jalravik.xpbottle.managers.ItemBuilder;
import fr.jalravik.xpbottle.utils.ColorUtils;
import fr.jalravik.xpbottle.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class XpBottleCommand implements CommandExecutor, TabCompleter {

    private final XpBottle plugin;

    public XpBottleCommand(XpBottle plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercased so subcommand names match regardless of case; numeric arguments are
        // unaffected.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "help" -> {
                sendHelp(sender);
                return true;
            }

            case "reload" -> {
                if (!sender.hasPermission("xpbottle.reload")) {
                    sendMessage(sender, "command.no-permission");
                    return true;
                }

                plugin.reload();
                sendMessage(sender, "reload.success");
                return true;
            }

            case "give" -> {
                if (!sender.hasPermission("xpbottle.give")) {
                    sendMessage(sender, "command.no-permission");
                    return true;
                }

                // give needs the target, the XP per bottle and the bottle count after the
                // subcommand, four words in all.
                if (args.length < 4) {
                    sendMessage(sender, "command.invalid-command");
                    return true;
                }

                handleGive(sender, args[1], args[2], args[3]);
                return true;
            }

            case "reset" -> {
                if (!sender.hasPermission("xpbottle.reset")) {
                    sendMessage(sender, "command.no-permission");
                    return true;
                }

                if (args.length < 2) {
                    sendMessage(sender, "command.invalid-command");
                    return true;
                }

                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sendMessage(sender, "command.invalid-value", "value", "Player not found");
                    return true;
                }

                // All three are zeroed so that the level, the progress bar and the server's
                // running total agree at zero.
                target.setTotalExperience(0);
                target.setLevel(0);
                target.setExp(0);

                sendMessage(sender, "xpbottle.reset.success", "player", target.getName());

                // Reference comparison: a player resetting themselves gets only the sender
                // message.
                if (target != sender) {
                    target.sendMessage(ColorUtils.colorize(
                            plugin.getConfigManager().getPrefix() +
                                    plugin.getConfigManager().getMessage("xpbottle.reset.target")
                    ));
                }
                return true;
            }

            default -> {
                // Potentiellement /xpbottle [amount] [bottles]
                if (sender instanceof Player player) {
                    if (!player.hasPermission("xpbottle.use")) {
                        sendMessage(player, "command.no-permission");
                        return true;
                    }

                    // With fewer than two arguments, including a single number on its own, help is
                    // shown instead.
                    if (args.length < 2) {
                        sendHelp(player);
                        return true;
                    }

                    try {
                        int xpPerBottle = Integer.parseInt(args[0]);
                        int bottleCount = Integer.parseInt(args[1]);

                        // Refuser les valeurs négatives ou nulles et les totaux qui dépassent un int
                        if (xpPerBottle <= 0 || bottleCount <= 0 || xpPerBottle > Integer.MAX_VALUE / bottleCount) {
                            sendMessage(player, "command.invalid-value", "value", "arguments");
                            return true;
                        }

                        handleWithdraw(player, xpPerBottle, bottleCount);
                    } catch (NumberFormatException e) {
                        // Reached for any unknown first word that is not an integer, and for
                        // numbers too large for int.
                        sendMessage(player, "command.invalid-value", "value", "arguments");
                    }
                    return true;
                }

                sender.sendMessage("Players only.");
                return true;
            }
        }
    }

    /**
     * Checks the cooldown, computes the player's XP from level and bar, and rejects the request if
     * it costs more than that. Otherwise it rebuilds the player's XP as the remainder, hands out
     * the bottles and starts the cooldown, which happens only on success.
     */
    private void handleWithdraw(Player player, int xpPerBottle, int bottleCount) {
        long wait = plugin.getCooldownManager().getRemaining(player.getUniqueId(), "withdraw");
        if (wait > 0) {
            sendMessage(player, "xpbottle.general.cooldown", "time", String.valueOf(wait));
            return;
        }

        // Cannot overflow, because onCommand already bounded xpPerBottle by Integer.MAX_VALUE /
        // bottleCount.
        int totalCost = xpPerBottle * bottleCount;
        // From level and bar progress, which enchanting lowers; the server's total it leaves as is.
        int level = player.getLevel();
        // Level 10 gives 10*10 + 6*10 = 160, level 20 gives 1000 - 810 + 360 = 550, and level 40
        // gives 7200 - 6500 + 2220 = 2920. A half-full bar with 27 XP to the next level adds
        // round(13.5) = 14.
        int current = (int) (level <= 16 ? level * level + 6 * level
                : level <= 31 ? 2.5 * level * level - 40.5 * level + 360
                : 4.5 * level * level - 162.5 * level + 2220) + Math.round(player.getExp() * player.getExpToLevel());

        if (current < totalCost) {
            sendMessage(player, "xpbottle.general.no-exp",
                    "current", NumberFormatter.format(plugin, current),
                    "amount", NumberFormatter.format(plugin, totalCost));
            return;
        }

        // Calculer l'XP restant AVANT de vider
        int remaining = current - totalCost;

        // Vider l'XP du joueur
        player.setTotalExperience(0);
        // Level and bar are cleared before giveExp so the remainder is added from zero; a player
        // with 550 XP who withdraws 2 bottles of 100 ends up holding 350.
        player.setLevel(0);
        player.setExp(0);

        // Redonner l'XP restant
        player.giveExp(remaining, false);

        // Donner les bouteilles
        for (int i = 0; i < bottleCount; i++) {
            ItemStack bottle = ItemBuilder.createXpBottle(plugin, xpPerBottle, player.getName());
            giveItem(player, bottle);
        }

        // Cooldown
        plugin.getCooldownManager().setCooldown(player.getUniqueId(), "withdraw",
                plugin.getConfigManager().getCooldown());

        // The cooldown is set just before this, so the early returns for an active cooldown or too
        // little XP leave no new cooldown behind.
        sendMessage(player, "xpbottle.withdraw.success",
                "amount", NumberFormatter.format(plugin, totalCost));
    }

    /**
     * Admin give takes no XP from anyone: bottles go to the named online player, and the sender's
     * name is passed to ItemBuilder. The player lookup happens before parsing, so an unknown
     * player is reported even when the numbers are invalid.
     */
    private void handleGive(CommandSender sender, String targetName, String xpStr, String countStr) {
        Player target = Bukkit.getPlayer(targetName);
        if (target == null) {
            sendMessage(sender, "command.invalid-value", "value", "Player not found");
            return;
        }

        try {
            int xpPerBottle = Integer.parseInt(xpStr);
            int bottleCount = Integer.parseInt(countStr);

            for (int i = 0; i < bottleCount; i++) {
                ItemStack bottle = ItemBuilder.createXpBottle(plugin, xpPerBottle, sender.getName());
                giveItem(target, bottle);
            }

            sendMessage(sender, "xpbottle.give.success",
                    "amount", NumberFormatter.format(plugin, xpPerBottle * bottleCount),
                    "player", target.getName());

            // The target message is skipped when an admin gives bottles to themselves.
            if (target != sender) {
                sendMessage(target, "xpbottle.give.given",
                        "amount", NumberFormatter.format(plugin, xpPerBottle * bottleCount),
                        "sender", sender.getName());
            }

        } catch (NumberFormatException e) {
            sendMessage(sender, "command.invalid-value", "value", "arguments");
        }
    }

    /**
     * With drop enabled every item lands at the player's feet. Otherwise the item goes to the
     * inventory unless no slot is empty, in which case it is dropped and the player is told the
     * inventory is full.
     */
    private void giveItem(Player player, ItemStack item) {
        if (plugin.getConfigManager().isDropEnabled()) {
            player.getWorld().dropItem(player.getLocation(), item);
        } else {
            if (player.getInventory().firstEmpty() == -1) {
                player.getWorld().dropItem(player.getLocation(), item);
                sendMessage(player, "xpbottle.general.inventory-full");
            } else {
                player.getInventory().addItem(item);
            }
        }
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ColorUtils.colorize(plugin.getConfigManager().getMessage("help")));
    }

    /**
     * Placeholders are passed as alternating name and value, as in "time", wait. The prefix is
     * prepended before colorizing so that its color codes are translated too.
     */
    private void sendMessage(CommandSender sender, String key, Object... placeholders) {
        String msg = plugin.getConfigManager().getPrefix() +
                plugin.getConfigManager().getMessage(key, placeholders);
        sender.sendMessage(ColorUtils.colorize(msg));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first argument, lists only the subcommands the sender holds permission for,
        // followed by sample XP-per-bottle amounts for the withdraw form.
        if (args.length == 1) {
            List<String> sub = new ArrayList<>();

            if (sender.hasPermission("xpbottle.use")) sub.add("help");
            if (sender.hasPermission("xpbottle.reload")) sub.add("reload");
            if (sender.hasPermission("xpbottle.give")) sub.add("give");
            if (sender.hasPermission("xpbottle.reset")) sub.add("reset");

            // XP par bouteille courant
            sub.addAll(List.of("100", "500", "1000"));

            return filter(sub, args[0]);
        }

        // give completes online player names, then XP amounts, then bottle counts, one list per
        // argument position.
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            return filter(List.of("100", "500", "1000", "5000"), args[2]);
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            return filter(List.of("1", "2", "3", "5", "10", "16", "32"), args[3]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("reset")) {
            return filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }

        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match; an empty input keeps the whole list.
     */
    private List<String> filter(List<String> list, String input) {
        return list.stream().filter(s -> s.toLowerCase().startsWith(input.toLowerCase())).toList();
    }
}
