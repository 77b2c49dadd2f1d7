// Stand-in for the server API's command sender (the console, or a player): what it receives is
// printed as "[Name] message".
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender {
    private final String name;

    public CommandSender(String name) { this.name = name; }

    public String getName() { return name; }

    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

    public boolean hasPermission(String name) { return Bukkit.getServer().hasPermission(this, name); }
}
