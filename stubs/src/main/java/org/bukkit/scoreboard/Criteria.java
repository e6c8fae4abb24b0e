// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.scoreboard;

/** DUMMY scores change only when a plugin sets them. */
public enum Criteria { DUMMY }
