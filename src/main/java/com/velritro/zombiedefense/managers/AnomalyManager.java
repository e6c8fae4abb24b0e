package com.velritro.zombiedefense.managers;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.MatchSettings;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps at most one spawner anomaly at a time. Players must break it during the intermission, or a
 * random punishment hits every online player when the wave starts.
 */
public class AnomalyManager implements Listener {

    private final ZombieDefensePlugin plugin;
    private Location activeAnomaly = null;
    /**
     * Public and also moved by syncNextAnomalyWave. Without a sync, the first anomaly comes before
     * wave 12.
     */
    public int nextAnomalyWave = 12; // Scheduled target
    private final Random random = new Random();

    // Task reference to keep track of the particle beam
    private BukkitTask beamTask = null;

    public AnomalyManager(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
    }

    public void onIntermissionStart(int currentWave, int currentRadius, Location center) {
        MatchSettings settings = plugin.getGameManager().getMatchSettings();
        // When settings are missing or anomalies are off, nothing spawns and the schedule does not
        // advance.
        if (settings == null || !settings.anomaliesEnabled) {return;}

        // The anomaly belongs to the wave about to start, not the one that just ended.
        int nextWave = currentWave + 1;

        // 1. Check if the upcoming wave is the scheduled anomaly wave
        if (nextWave == nextAnomalyWave) {
            // The schedule advances even if no block is found. nextInt(3) yields 0 to 2, so an
            // anomaly for wave 12 sets the next one to wave 15, 16 or 17.
            spawnAnomaly(currentRadius, center);

            // 2. Schedule the next one 3 to 5 waves after this one
            nextAnomalyWave = nextWave + 3 + random.nextInt(3);
        }
    }

    public void onWaveStart() {
        // If the block is still there when wave starts -> FAILURE
        if (activeAnomaly != null) {
            // Only an anomaly that is still unbroken at this point counts as a failure.
            triggerFailure();
        }
    }

    /**
     * Tries 150 random spots across the depth range, then 50 near the center's height. If all of
     * them miss, nothing is placed and no failure can follow.
     */
    private void spawnAnomaly(int radius, Location center) {
        World world = center.getWorld();

        // 1. Try to find a spot anywhere in the world depth range first
        for (int i = 0; i < 150; i++) {
            // nextInt throws IllegalArgumentException when radius is 0 or less. The offset spans
            // -radius to radius-1, e.g. -50 to 49 for radius 50.
            int x = center.getBlockX() + random.nextInt(radius * 2) - radius;
            int z = center.getBlockZ() + random.nextInt(radius * 2) - radius;
            // y falls in -60 to 59.
            int y = random.nextInt(120) - 60; // World depth range

            Block block = world.getBlockAt(x, y, z);
            Material type = block.getType();

            // isSolid rules out air and liquids. Bedrock is skipped because players cannot break
            // it in survival.
            if (type.isSolid() && type != Material.BEDROCK) {
                placeAnomaly(block);
                return;
            }
        }

        // 2. Fallback: find any solid block near the center's height
        for (int i = 0; i < 50; i++) {
            int x = center.getBlockX() + random.nextInt(radius * 2) - radius;
            int z = center.getBlockZ() + random.nextInt(radius * 2) - radius;
            // y falls in center-15 to center+14.
            int y = center.getBlockY() + random.nextInt(30) - 15; // Near the center height

            Block block = world.getBlockAt(x, y, z);
            Material type = block.getType();

            if (type.isSolid() && type != Material.BEDROCK) {
                placeAnomaly(block);
                return;
            }
        }
    }

    private void placeAnomaly(Block block) {
        block.setType(Material.SPAWNER);
        // Stored from Block.getLocation, so it holds whole-block coordinates that onBlockBreak can
        // compare exactly.
        activeAnomaly = block.getLocation();

        // Start sky particles
        startBeaconBeam(activeAnomaly);

        // --- UI ---
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "\u26a0 Corrupted ANOMALY DETECTED! \u26a0");
        Bukkit.broadcastMessage(ChatColor.YELLOW + "X: " + block.getX() + ", Y: " + block.getY() + ", Z: " + block.getZ());
        Bukkit.broadcastMessage(ChatColor.RED + "Destroy it before the next wave starts, or face the consequences!");

        // Title timings are in ticks: 10 fade in, 100 (5 seconds) stay, 20 fade out.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Title: (Fade in, Stay, Fade out)
            p.sendTitle(ChatColor.DARK_RED + "" + ChatColor.BOLD + "\u26a0 ANOMALY DETECTED \u26a0",
                    ChatColor.RED + "Find and destroy it before preparation time ends!",
                    10, 100, 20);

            // Sound: Wither Spawn for that "Boss Arrival" vibe
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);
        }
    }

    private void startBeaconBeam(Location loc) {
        // Only one beam runs at a time, so any previous one is stopped first.
        if (beamTask != null) beamTask.cancel();

        // Base location for the first particle (centered on block)
        Location particleBase = loc.clone().add(0.5, 1.0, 0.5);
        // The beam always draws in the world where the anomaly was placed.
        World world = loc.getWorld();

        beamTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The task ends itself on its next run once the anomaly is cleared by a path that
                // does not cancel it.
                if (activeAnomaly == null) {
                    this.cancel();
                    beamTask = null;
                    return;
                }

                // Column of particles 300 blocks high, every 2 blocks
                for (int yOffset = 0; yOffset < 300; yOffset += 2) {
                    // Each run draws 150 points (offsets 0 to 298, step 2) with 3 particles each.
                    Location point = particleBase.clone().add(0, yOffset, 0);

                    // Use DUST for a clean, sharp 2D-style laser
                    Particle.DustOptions redDust = new Particle.DustOptions(Color.RED, 2.0f);

                    // Small horizontal offsets keep the particles clustered into a beam
                    world.spawnParticle(Particle.DUST, point, 3, 0.1, 0.5, 0.1, 0, redDust);
                }
            }
            // Runs every 10 ticks (0.5 seconds)
        }.runTaskTimer(plugin, 0L, 10L);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Both locations come from Block.getLocation, so equals matches on world and whole-block
        // coordinates.
        if (activeAnomaly != null && event.getBlock().getLocation().equals(activeAnomaly)) {
            // Cleared before the reward, so onWaveStart no longer triggers a failure.
            activeAnomaly = null;

            // Stop the sky particles
            if (beamTask != null) {
                beamTask.cancel();
                beamTask = null;
            }

            Bukkit.broadcastMessage(ChatColor.GREEN + "The underground Anomaly was successfully destroyed!");
            // The reward goes only to the player who broke the block.
            event.getPlayer().giveExpLevels(5);
            event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        }
    }

    public void clearAnomalyBlock() {
        if (activeAnomaly != null) {
            Block block = activeAnomaly.getBlock();
            // Only remove it if it's still the block we placed
            if (block.getType() == Material.SPAWNER) {
                block.setType(Material.AIR);
            }
            // The beam task is not cancelled here. It stops within 10 ticks when it sees the null
            // location.
            activeAnomaly = null;
        }
    }


    private void triggerFailure() {
        Bukkit.broadcastMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "The Anomaly ruptured!");

        if (activeAnomaly != null) {
            activeAnomaly.getBlock().setType(Material.AIR);
            activeAnomaly = null;
        }

        // Stop particles on failure
        if (beamTask != null) {
            beamTask.cancel();
            beamTask = null;
        }

        // One punishment is drawn per failure and applied alike to all players. nextInt(5) yields
        // 0 to 4, matching the cases.
        int punishment = random.nextInt(5);
        // The drain hits the shared core health once, however many players are online.
        if (punishment == 2) plugin.getVillagerManager().damageCore(10.0);
        for (Player p : Bukkit.getOnlinePlayers()) {
            switch (punishment) {
                case 0:
                    // 30 * 20 = 600 ticks, i.e. 30 seconds.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 30 * 20, 0));
                    p.sendMessage(ChatColor.GREEN + "Toxic gas floods the caves! (Poison)");
                    break;
                case 1:
                    // 5 * 20 * 24 = 2400 ticks, i.e. 2 minutes.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 5*20*24, 0));
                    p.sendMessage(ChatColor.DARK_GRAY + "A dark pulse blinds you! (Blindness)");
                    break;
                case 2:
                    p.sendMessage(ChatColor.DARK_RED + "The anomaly drained the Villagers' health!");
                    break;
                case 3:
                    // 2400 ticks, i.e. 2 minutes.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 5 * 20 * 24, 0));
                    p.sendMessage(ChatColor.GRAY + "Your strength is sapped! (Weakness)");
                    break;
                case 4:
                    // 600 ticks, i.e. 30 seconds.
                    p.addPotionEffect(new PotionEffect(PotionEffectType.NAUSEA, 30 * 20, 0));
                    p.sendMessage(ChatColor.DARK_GREEN + "The air warps and distorts! (Nausea)");
                    break;
            }
        }
    }

    public boolean hasActiveAnomaly() {
        return activeAnomaly != null;
    }

    /**
     * Moves the next anomaly wave up to the target wave when the target
     * is at or past the currently scheduled one.
     */
    public void syncNextAnomalyWave(int targetWave) {
        // Only update if the new target is not earlier than the current setting
        if (targetWave >= nextAnomalyWave) {
            // For example, with the schedule at 12, a target of 20 sets it to 20, while a target
            // of 8 leaves it at 12.
            this.nextAnomalyWave = targetWave;
        }
    }

}
