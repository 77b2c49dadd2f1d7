// Stand-in for the server API's tag container: typed values under namespaced keys.
package org.bukkit.persistence;

import java.util.Map;
import java.util.TreeMap;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<String, Object> values = new TreeMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) { values.put(key.toString(), value); }

    /** Null where the key is absent or holds another type. */
    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        Object value = values.get(key.toString());
        return type.type().isInstance(value) ? type.type().cast(value) : null;
    }

    @Override
    public String toString() { return values.toString(); }
}
