// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit;

/** A world rule with its default value. */
public final class GameRule<T> {
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning", true);

    private final String name;
    private final T defaultValue;

    private GameRule(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    T getDefaultValue() { return defaultValue; }

    public static GameRule<?> getByName(String name) {
        return DO_MOB_SPAWNING.name.equals(name) ? DO_MOB_SPAWNING : null;
    }
}
