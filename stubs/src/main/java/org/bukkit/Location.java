// Stand-in for the server API's location: where a player stands.
package org.bukkit;

public record Location(double x, double y, double z) {
}
