// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit;

public enum Sound {
    BLOCK_STONE_BREAK, BLOCK_STONE_HIT, ENTITY_GENERIC_EXPLODE, ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_SPAWN, UI_BUTTON_CLICK
}
