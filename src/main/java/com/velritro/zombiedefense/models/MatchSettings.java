/*
 * Holds the rules of a match as public mutable fields, mirrored in the "match-settings" section of
 * a Bukkit YAML configuration. loadFromConfig sets all thirteen fields, each with its own default.
 * saveToConfig writes the same thirteen keys back and persists the plugin's config file, so a load
 * followed by a save round-trips the values.
 */
package com.velritro.zombiedefense.models;

import com.velritro.zombiedefense.ZombieDefensePlugin;

import org.bukkit.configuration.file.FileConfiguration;

public class MatchSettings {
    public int villagerMode;
    public int startingZombies;
    public int zombiesPerWaveIncrease;
    public int gearDropChance;
    public int dayTimeSeconds;

    public boolean borderEnabled;
    public boolean anomaliesEnabled;
    public boolean explodersEnabled;
    public boolean miningEnabled;
    public boolean useClasses;

    public double villagerHealth;
    public int timeIncreasePerWave;
    public int maxZombies;

    /**
     * Bukkit's getInt, getBoolean and getDouble return the given default when a path is absent or
     * holds the wrong type, so an empty section yields 4 starting zombies and 200.0 villager
     * health.
     */
    public void loadFromConfig(FileConfiguration config) {
        this.villagerMode = config.getInt("match-settings.villager-mode", 1);
        this.startingZombies = config.getInt("match-settings.starting-zombies", 4);
        // The key "zombies-increase" differs from the field name; saveToConfig uses the same key,
        // so change both together.
        this.zombiesPerWaveIncrease = config.getInt("match-settings.zombies-increase", 2);
        this.gearDropChance = config.getInt("match-settings.gear-drop-chance", 5);
        this.dayTimeSeconds = config.getInt("match-settings.day-time-seconds", 120);
        this.borderEnabled = config.getBoolean("match-settings.border-enabled", true);
        this.anomaliesEnabled = config.getBoolean("match-settings.anomalies-enabled", true);
        this.explodersEnabled = config.getBoolean("match-settings.exploders-enabled", true);
        this.miningEnabled = config.getBoolean("match-settings.mining-enabled", true);
        this.useClasses = config.getBoolean("match-settings.use-classes", true);
        this.villagerHealth = config.getDouble("match-settings.villager-health", 200.0);
        this.timeIncreasePerWave = config.getInt("match-settings.time-increase-per-wave", 3);
        this.maxZombies = config.getInt("match-settings.max-zombies", 100);
    }

    /**
     * Writes into the plugin's own config object, which need not be the one passed to
     * loadFromConfig.
     */
    public void saveToConfig(ZombieDefensePlugin plugin) {
        FileConfiguration config = plugin.getConfig();
        config.set("match-settings.villager-mode", villagerMode);
        config.set("match-settings.starting-zombies", startingZombies);
        config.set("match-settings.zombies-increase", zombiesPerWaveIncrease);
        config.set("match-settings.gear-drop-chance", gearDropChance);
        config.set("match-settings.day-time-seconds", dayTimeSeconds);
        config.set("match-settings.border-enabled", borderEnabled);
        config.set("match-settings.anomalies-enabled", anomaliesEnabled);
        config.set("match-settings.exploders-enabled", explodersEnabled);
        config.set("match-settings.mining-enabled", miningEnabled);
        config.set("match-settings.use-classes", useClasses);
        config.set("match-settings.villager-health", villagerHealth);
        config.set("match-settings.time-increase-per-wave", timeIncreasePerWave);
        config.set("match-settings.max-zombies", maxZombies);
        // Persists every set above to disk; without it the new values live only in memory.
        plugin.saveConfig();
    }
}
