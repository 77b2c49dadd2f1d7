// Stand-in for the server API's item flags: the one the plug-in sets.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ENCHANTS
}
