package fr.jalravik.xpbottle.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Records when each player's cooldown of each kind ends.
 */
public class CooldownManager {
    private final Map<String, Long> cooldownEnds = new HashMap<>();

    public void setCooldown(UUID uuid, String type, int seconds) {
        cooldownEnds.put(uuid + ":" + type, System.currentTimeMillis() + seconds * 1000L);
    }

    /** Seconds left, rounded up; 0 once the cooldown is over or was never set. */
    public long getRemaining(UUID uuid, String type) {
        long left = cooldownEnds.getOrDefault(uuid + ":" + type, 0L) - System.currentTimeMillis();
        return left > 0 ? (left + 999) / 1000 : 0;
    }
}
