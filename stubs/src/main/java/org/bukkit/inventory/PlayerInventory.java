// Stand-in for the server API's player inventory: 36 slots of stacks up to 64; a stack whose
// amount falls to 0 leaves its slot empty.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[36];

    public ItemStack getItem(int slot) {
        ItemStack item = slots[slot];
        return item != null && item.getAmount() > 0 ? item : null;
    }

    /** -1 when every slot holds something. */
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (getItem(i) == null) return i;
        return -1;
    }

    /** Fills similar stacks first, then empty slots; what does not fit is lost. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < slots.length && left > 0; i++) {
                    ItemStack slot = getItem(i);
                    if (pass == 1 && slot == null) {
                        slot = slots[i] = item.clone();
                        slot.setAmount(0);
                    }
                    if (slot != null && slot.isSimilar(item)) {
                        int added = Math.min(left, 64 - slot.getAmount());
                        slot.setAmount(slot.getAmount() + added);
                        left -= added;
                    }
                }
            }
        }
    }
}
