// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.ChatColor;

public class Team {
    private final Set<String> entries = new LinkedHashSet<>();
    private ChatColor color;

    public void addEntry(String entry) { entries.add(entry); }
    public void setColor(ChatColor color) { this.color = color; }
}
