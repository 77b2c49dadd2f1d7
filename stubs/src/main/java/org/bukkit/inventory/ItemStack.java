// Stand-in for the server API's item stack: a material, an amount and its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount = 1;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    /**
     * Returns the live meta, so edits apply without setItemMeta; Bukkit hands out a copy.
     */
    public ItemMeta getItemMeta() { return meta; }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    /** Same material and meta: the two stack together. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.toString().equals(other.meta.toString());
    }

    @Override
    public ItemStack clone() {
        try {
            // The clone shares this meta object, whereas Bukkit's clone copies the meta.
            return (ItemStack) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() { return type + " x" + amount + " " + meta; }
}
