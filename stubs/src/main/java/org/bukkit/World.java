// Stand-in for the server API's world: a dropped item is printed on the console.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    public void dropItem(Location location, ItemStack item) {
        Bukkit.getServer().print("dropped " + item + " at " + location);
    }
}
