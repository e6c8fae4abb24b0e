// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit;

public enum GameMode { SURVIVAL, ADVENTURE, SPECTATOR }
