// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.boss;

public enum BarStyle { SOLID, SEGMENTED_10 }
