// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.boss;

public enum BarColor { GREEN, YELLOW, RED, PURPLE }
