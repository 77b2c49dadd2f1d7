/*
 * Redeems XP bottles on right-click. The item must be an experience bottle whose persistent data
 * holds a positive xp_amount integer, which is the key ItemBuilder.createXpBottle writes. Such an
 * item is used up instead of thrown, and its stored experience goes to the player, followed by an
 * optional sound and a configured message.
 */
package fr.jalravik.xpbottle.listeners;

import fr.jalravik.xpbottle.XpBottle;
import fr.jalravik.xpbottle.utils.ColorUtils;
import fr.jalravik.xpbottle.utils.NumberFormatter;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class BottleListener implements Listener {
    private final XpBottle plugin;

    public BottleListener(XpBottle plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only the two right-click actions are handled; left clicks and physical triggers leave
        // the event untouched.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (item == null || item.getType() != Material.EXPERIENCE_BOTTLE) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        // The key must match the one ItemBuilder writes, with the same plugin and "xp_amount".
        // Bottles without it, such as plain vanilla ones, return here and behave normally.
        NamespacedKey key = new NamespacedKey(plugin, "xp_amount");
        Integer xpAmount = meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
        if (xpAmount == null || xpAmount <= 0) return;
        // Cancelling stops the normal throw, so the bottle is only consumed through the amount
        // changes below.
        event.setCancelled(true);
        int amountToGive = xpAmount;
        if (player.isSneaking()) {
            // Sneaking redeems the whole stack at once: a stack of 16 bottles worth 100 each gives
            // 1600. Only as many bottles as keep the total within an int are taken.
            int count = Math.min(item.getAmount(), Integer.MAX_VALUE / amountToGive);
            amountToGive *= count;
            item.setAmount(item.getAmount() - count);
        } else {
            // Without sneaking, only one bottle from the held stack is used.
            item.setAmount(item.getAmount() - 1);
        }
        player.giveExp(amountToGive);
        // Redeem sound
        if (plugin.getConfigManager().isSoundEnabled("redeem")) {
            try {
                // The configured name must be an exact Sound constant name. Sound.valueOf throws
                // IllegalArgumentException for anything else, and the catch then plays the orb
                // pickup sound instead.
                player.playSound(player.getLocation(), Sound.valueOf(plugin.getConfigManager().getSound("redeem")), 1.0f, 1.0f);
            } catch (IllegalArgumentException e) {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            }
        }
        // %exp% is filled with the total given, so a sneaking redeem reports the worth of every
        // bottle taken, formatted through NumberFormatter.
        String message = plugin.getConfigManager().getPrefix() + plugin.getConfigManager().getMessage("xpbottle.redeem.success", "exp", NumberFormatter.format(plugin, amountToGive));
        player.sendMessage(ColorUtils.colorize(message));
    }
}
