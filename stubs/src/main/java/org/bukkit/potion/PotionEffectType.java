// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.potion;

public enum PotionEffectType {
    DARKNESS, HASTE, INSTANT_HEALTH, JUMP_BOOST, NAUSEA, NIGHT_VISION, POISON, SLOWNESS, SPEED, STRENGTH, WEAKNESS
}
