// Stand-in for ItemsAdder, a paid plug-in that cannot be had here: every custom item is a plain
// experience bottle.
package dev.lone.itemsadder.api;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemsAdder {
    public static ItemStack getCustomItem(String namespacedId) { return new ItemStack(Material.EXPERIENCE_BOTTLE); }
}
