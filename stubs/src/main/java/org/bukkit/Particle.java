// Stand-in for the server's Bukkit API: not the real server. Particles are only drawn by a client,
// so the world ignores them.
package org.bukkit;

public enum Particle {
    BLOCK, DUST, EXPLOSION, HAPPY_VILLAGER, REVERSE_PORTAL, TOTEM_OF_UNDYING;

    public record DustOptions(Color color, float size) {}
}
