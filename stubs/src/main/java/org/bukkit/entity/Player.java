// Stand-in for the server API's player: experience on the vanilla curve, an inventory, and sounds
// printed on the console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends CommandSender {
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();
    private int level;
    private float exp;
    private int totalExperience;
    private boolean sneaking;

    public Player(String name, World world) {
        super(name);
        this.world = world;
    }

    /**
     * The id hashes the bare name, unlike offline-mode servers, which hash "OfflinePlayer:" and
     * the name.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8)); }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    /** Progress towards the next level, from 0 to 1. */
    public void setExp(float exp) { this.exp = exp; }

    public float getExp() { return exp; }

    public int getTotalExperience() { return totalExperience; }

    public void setTotalExperience(int totalExperience) { this.totalExperience = totalExperience; }

    /** Adds to the total and fills the bar, levelling up as the vanilla curve says. */
    public void giveExp(int amount) {
        totalExperience += amount;
        int points = Math.round(exp * getExpToLevel()) + amount;
        while (points >= getExpToLevel()) {
            points -= getExpToLevel();
            level++;
        }
        exp = (float) points / getExpToLevel();
    }

    /**
     * applyMending is ignored: all the XP goes to the player, while Paper first spends it
     * repairing Mending items.
     */
    public void giveExp(int amount, boolean applyMending) { giveExp(amount); }

    public int getExpToLevel() { return level <= 15 ? 2 * level + 7 : level <= 30 ? 5 * level - 38 : 9 * level - 158; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public World getWorld() { return world; }

    public Location getLocation() { return new Location(0, 64, 0); }

    public PlayerInventory getInventory() { return inventory; }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("sound " + sound + " for " + getName());
    }
}
