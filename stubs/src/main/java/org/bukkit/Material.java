// Stand-in for the server API's materials: the bottles the plug-in and its config name.
package org.bukkit;

public enum Material {
    EXPERIENCE_BOTTLE, GLASS_BOTTLE;

    /** Null for a name that is no material. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
