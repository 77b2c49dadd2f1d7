/*
 * Builds the XP bottle item. The base item is a custom item fetched by reflection when
 * bottle.itemsadder_id holds "namespace:id", and otherwise the configured material. Its meta then
 * gets a coloured name and lore with %exp% and %signer% filled in, the amount under the xp_amount
 * key that BottleListener reads, and an optional glow and tooltip style.
 */
package fr.jalravik.xpbottle.managers;

import fr.jalravik.xpbottle.XpBottle;
import fr.jalravik.xpbottle.utils.ColorUtils;
import fr.jalravik.xpbottle.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ItemBuilder {
    public static ItemStack createXpBottle(XpBottle plugin, int amount, String signer) {
        // Negative amounts are stored as 0, which BottleListener will not redeem.
        int safeAmount = Math.max(0, amount);
        String iaId = plugin.getConfigManager().getItemsAdderId();
        ItemStack item;
        // This is the same test as in ConfigManager.getItemsAdderItemId: there must be a colon
        // that is not the last character. Only the first two colon-separated parts are used.
        if (iaId != null && iaId.contains(":") && !iaId.endsWith(":")) {
            String[] split = iaId.split(":");
            String namespace = split[0];
            String id = split[1];
            try {
                // Try to use ItemsAdder API via reflection
                Class<?> itemsAdderApi = Class.forName("dev.lone.itemsadder.api.ItemsAdder");
                // The API is looked up by name at run time, so the plugin runs without it. A
                // missing class, a missing method or an exception thrown by the call all land in
                // the fallback below.
                item = (ItemStack) itemsAdderApi.getMethod("getCustomItem", String.class).invoke(null, namespace + ":" + id);
            } catch (Exception e) {
                // Fallback to vanilla bottle if ItemsAdder is missing or fails
                item = new ItemStack(Material.EXPERIENCE_BOTTLE);
            }
        } else {
            Material material = Material.getMaterial(plugin.getConfigManager().getBottleMaterial());
            // Material.getMaterial gives null for an unknown name, which falls back to the vanilla
            // bottle.
            if (material == null) material = Material.EXPERIENCE_BOTTLE;
            item = new ItemStack(material);
        }
        ItemMeta meta = item.getItemMeta();
        // An item without meta is returned bare, with no name and no stored amount, so it cannot
        // be redeemed.
        if (meta == null) return item;
        String name = plugin.getConfigManager().getBottleName()
            .replace("%exp%", NumberFormatter.format(plugin, safeAmount))
            .replace("%signer%", signer);
        meta.setDisplayName(ColorUtils.colorize(name));
        List<String> lore = new ArrayList<>();
        for (String line : plugin.getConfigManager().getBottleLore()) {
            line = line.replace("%exp%", NumberFormatter.format(plugin, safeAmount))
                       .replace("%signer%", signer);
            lore.add(ColorUtils.colorize(line));
        }
        meta.setLore(lore);
        NamespacedKey key = new NamespacedKey(plugin, "xp_amount");
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, safeAmount);
        if (plugin.getConfigManager().isGlowEnabled()) {
            meta.addEnchant(Enchantment.MENDING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        String tooltipStyle = plugin.getConfigManager().getTooltipStyle();
        // A value such as "ns:style" sets the tooltip style key; values without a colon are
        // ignored.
        if (tooltipStyle != null && tooltipStyle.contains(":")) {
            String[] split = tooltipStyle.split(":");
            String namespace = split[0];
            String path = split[1];
            meta.setTooltipStyle(new NamespacedKey(namespace, path));
        }
        // Changes to the meta only take effect once it is written back to the item.
        item.setItemMeta(meta);
        return item;
    }
}
