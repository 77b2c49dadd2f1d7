// Stand-in for the server API's item meta: keeps the name, lore, tags, enchantments, flags and
// tooltip style set on it.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName;
    private List<String> lore = new ArrayList<>();
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<Enchantment, Integer> enchants = new TreeMap<>();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private NamespacedKey tooltipStyle;

    public void setDisplayName(String name) { displayName = name; }

    public void setLore(List<String> lore) { this.lore = new ArrayList<>(lore); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * Stores any level and returns true, while Bukkit rejects levels over the maximum unless
     * ignoreLevelRestriction is set and returns whether the meta changed.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        enchants.put(enchantment, level);
        return true;
    }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    public void setTooltipStyle(NamespacedKey style) { tooltipStyle = style; }

    @Override
    public String toString() {
        return "name=" + displayName + " lore=" + lore + " tags=" + data + " enchants=" + enchants
                + " flags=" + flags + " tooltip=" + tooltipStyle;
    }
}
