// Stand-in for the server API's tag types: the one the plug-in stores.
package org.bukkit.persistence;

public record PersistentDataType<Z>(Class<Z> type) {
    public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);
}
