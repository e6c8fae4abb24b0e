// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static final Color RED = new Color(255, 0, 0);
}
