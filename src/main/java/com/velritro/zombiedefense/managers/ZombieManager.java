/*
 * Runs the zombie side of a wave-defense match around a main core villager. A wave starts by
 * setting spawn counters, then a 2-tick spawner places zombies in batches in a ring outside the
 * border and a 5-tick AI task steers, retargets, climbs, mines and unsticks them. Both tasks and
 * the event handlers share waveZombies, zombieDataMap, bossBars and globalBlockDamage. Each
 * zombie's class is rolled from the wave count and gets class stats and tiered gear. Death,
 * damage, spawn and transform events handle exploder blasts, kill scores, early wave clears, heat
 * resistance, boss bar progress and the blocking of natural monster spawns. clearZombies cancels
 * the AI task and wipes all of this state between matches.
 */
package com.velritro.zombiedefense.managers;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.MatchSettings;
import com.velritro.zombiedefense.models.ZombieClass;
import com.velritro.zombiedefense.models.ZombieData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Event handlers in this class only fire once the instance is registered with the Bukkit plugin
 * manager.
 */
public class ZombieManager implements Listener {
    private final ZombieDefensePlugin plugin;
    private final Random random = new Random();

    /**
     * Tracked zombies of the current wave. The early-clear check and getAliveZombiesCount read
     * this set. Entries leave through the death handler, the AI prune step or clearZombies.
     */
    private final Set<Zombie> waveZombies = new HashSet<>();
    /**
     * Holds only boss zombies. Each bar is detached from its players when its zombie dies, is
     * pruned, or the wave is cleared.
     */
    private final Map<Zombie, BossBar> bossBars = new HashMap<>();
    /**
     * Per-zombie state (class, last location, stuck and jump counters, mining block). The AI loop
     * skips any tracked zombie that has no entry here.
     */
    private final Map<Zombie, ZombieData> zombieDataMap = new HashMap<>();
    /**
     * Hits dealt so far to each block, keyed by block location and shared by all zombies, so
     * several zombies chipping the same block add up. An entry is removed when its block breaks,
     * and the whole map is emptied by clearZombies.
     */
    public final Map<Location, Integer> globalBlockDamage = new HashMap<>();
    /**
     * Handle of the running AI task, replaced on each start. spawnSpecificZombie starts the task
     * only while this is null.
     */
    private BukkitTask aiTask;

    /**
     * Target and progress counters for the staggered spawner. The early-clear check needs
     * zombiesSpawned >= zombiesToSpawnTotal. Zombies added through spawnSpecificZombie do not
     * change either counter.
     */
    private int zombiesToSpawnTotal = 0;
    private int zombiesSpawned = 0;

    /**
     * Config defaults only. When the game manager has MatchSettings, its miningEnabled and
     * explodersEnabled flags are used instead.
     */
    private final boolean allowMining;
    private final boolean allowExploders;

    /**
     * Unlock waves are used two ways: an exact match in getUnlockedZombieClass, and a "wave at
     * least this" threshold in the spawn roll.
     */
    private final int waveUnlockTank;
    private final int waveUnlockSprinter;
    private final int waveUnlockMiner;
    private final int waveUnlockJumper;
    private final int waveUnlockExploder;

    /**
     * Reads the config once. Later config edits do not reach an existing manager.
     */
    public ZombieManager(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
        this.allowMining = plugin.getConfig().getBoolean("zombies.allow-zombie-mining", true);
        this.allowExploders = plugin.getConfig().getBoolean("zombies.allow-exploders", true);

        // Load zombie class unlock waves
        this.waveUnlockTank = plugin.getConfig().getInt("zombies.unlock-waves.tank", 3);
        this.waveUnlockSprinter = plugin.getConfig().getInt("zombies.unlock-waves.sprinter", 6);
        this.waveUnlockMiner = plugin.getConfig().getInt("zombies.unlock-waves.miner", 8);
        this.waveUnlockJumper = plugin.getConfig().getInt("zombies.unlock-waves.jumper", 13);
        this.waveUnlockExploder = plugin.getConfig().getInt("zombies.unlock-waves.exploder", 16);
    }

    /**
     * Resets the counters before the spawner starts, because the spawner counts up against them
     * and the early-clear check compares them. The main core is dereferenced without a null check
     * here, so it must exist when a wave starts.
     */
    public void startZombieWave(int totalZombies, boolean isBossWave) {
        this.zombiesToSpawnTotal = totalZombies;
        this.zombiesSpawned = 0;

        Villager core = plugin.getVillagerManager().getMainCore();
        spawnZombiesStaggered(totalZombies, core.getLocation(), core.getWorld(), isBossWave);
        // Restarting cancels any AI task left from an earlier wave, so at most one runs.
        startCustomZombieAiTask();
    }

    /**
     * Stops the AI, removes any remaining entities, takes the bars off players' screens and
     * forgets block damage, so the next match starts with no leftover tracking or half-mined
     * blocks.
     */
    public void clearZombies() {
        if (aiTask != null) {
            aiTask.cancel();
            aiTask = null;
        }
        for (Zombie z : waveZombies) {
            // Dead zombies are skipped because their entities are already gone.
            if (z != null && !z.isDead()) z.remove();
        }
        waveZombies.clear();
        zombieDataMap.clear();
        for (BossBar bar : bossBars.values()) bar.removeAll();
        bossBars.clear();
        globalBlockDamage.clear();
    }

    /**
     * Counts tracked entries. Between prunes the set can still hold a zombie that has just become
     * invalid.
     */
    public int getAliveZombiesCount() {
        return waveZombies.size();
    }

    // Spawns a single zombie of the given class targeting the main core
    public void spawnSpecificZombie(Location loc, ZombieClass type) {
        // Returns silently without spawning when the core is missing or dead.
        Villager core = plugin.getVillagerManager().getMainCore();
        if (core == null || core.isDead()) return;

        World world = loc.getWorld();
        Zombie zombie = world.spawn(loc, Zombie.class);
        // Tracked zombies must not be despawned by the server when players are far away, or the
        // wave could never be cleared.
        zombie.setRemoveWhenFarAway(false);
        // Unlike wave spawns, which target the closest villager, this one always targets the main
        // core.
        zombie.setTarget(core);

        // Reuse the existing stat and gear methods
        applyZombieStats(zombie, type);
        equipZombie(zombie, plugin.getGameManager().getWaveCount(), type);

        // Register with Scoreboard and Manager
        if (plugin.getGameManager().getScoreboard() != null) {
            // Joining this scoreboard team gives the zombie the team's glow colour whenever
            // setGlowing is turned on by the AI task.
            Team redGlow = plugin.getGameManager().getScoreboard().getTeam("zd_red_glow");
            if (redGlow != null) redGlow.addEntry(zombie.getUniqueId().toString());
        }

        // Once tracked, the early clear waits for this zombie to die as well, even though it was
        // not counted in zombiesToSpawnTotal.
        waveZombies.add(zombie);
        zombieDataMap.put(zombie, new ZombieData(type, loc));

        // Update UI and start AI if it isn't running
        plugin.getVillagerManager().updateBossBar();
        if (aiTask == null) startCustomZombieAiTask();
    }

    /**
     * Returns a class only on the exact unlock wave, for announcing it. With the default config,
     * wave 8 gives MINER and wave 9 gives null. If two thresholds are configured equal, the first
     * match wins in the order exploder, jumper, miner, sprinter, tank. On the exploder wave with
     * exploders disabled, the checks fall through to the other classes.
     */
    public ZombieClass getUnlockedZombieClass(int wave) {
        // Match settings override the config value for exploders
        MatchSettings settings = plugin.getGameManager().getMatchSettings();
        boolean explodersAllowed = settings != null ? settings.explodersEnabled : allowExploders;

        // Map the exact wave thresholds from the config
        if (wave == waveUnlockExploder && explodersAllowed) return ZombieClass.EXPLODER;
        if (wave == waveUnlockJumper) return ZombieClass.JUMPER;
        if (wave == waveUnlockMiner) return ZombieClass.MINER;
        if (wave == waveUnlockSprinter) return ZombieClass.SPRINTER;
        if (wave == waveUnlockTank) return ZombieClass.TANK;

        return null; // No new class unlocked this wave
    }

    /**
     * Runs immediately and then every 2 ticks, spawning at most 5 zombies per run. Example: 12
     * zombies spawn as 5, 5 and 2 over three runs if every spot is found. A failed spot does not
     * increment zombiesSpawned, so it is retried on a later run. The task cancels itself when the
     * wave ends, the core disappears, or the total is reached.
     */
    private void spawnZombiesStaggered(int totalToSpawn, Location coreLoc, World world, boolean isBossWave) {
        new BukkitRunnable() {
            // Starts true on non-boss waves. On a boss wave, only the first zombie that actually
            // spawns becomes the boss.
            boolean bossSpawned = !isBossWave;

            @Override
            public void run() {
                if (!plugin.getGameManager().isWaveActive() || plugin.getVillagerManager().getMainCore() == null || plugin.getVillagerManager().getMainCore().isDead()) {
                    cancel();
                    return;
                }

                // Example: total 12 with 10 already spawned gives min(5, 2) = 2. A total of 0
                // gives 0, and the run then cancels.
                int spawnThisTick = Math.min(5, totalToSpawn - zombiesSpawned);

                // Spawn in a ring 2 to 6 blocks outside the border radius, capped at 30 blocks
                double effectiveRadius = Math.min(plugin.getGameManager().getCurrentBorderRadius(), 30.0);
                // Example: a border radius of 50 is capped to 30, giving a ring from 32 to 38
                // blocks. A radius of 10 gives 12 to 16.
                double minDistance = effectiveRadius + 2.0;
                double maxDistance = effectiveRadius + 6.0;

                for (int i = 0; i < spawnThisTick; i++) {
                    Location spawnLoc = getSafeSpawnLocation(coreLoc, minDistance, maxDistance);
                    // A null spot skips this slot without counting it, so the batch can come out
                    // smaller than 5.
                    if (spawnLoc == null) continue;

                    Zombie zombie = world.spawn(spawnLoc, Zombie.class);
                    zombie.setRemoveWhenFarAway(false);

                    Villager target = plugin.getVillagerManager().getClosestVillager(spawnLoc);
                    zombie.setTarget(target);

                    // --- CLASS ASSIGNMENT ---
                    ZombieClass zClass;
                    MatchSettings settings = plugin.getGameManager().getMatchSettings();

                    if (!bossSpawned) {
                        zClass = ZombieClass.BOSS;
                        bossSpawned = true;
                    } else {
                        int waveCount = plugin.getGameManager().getWaveCount();
                        // One draw is shared by all thresholds, so the classes take cumulative
                        // bands. With everything unlocked: exploder below 0.05, jumper 0.05–0.15,
                        // miner 0.15–0.25, sprinter 0.25–0.40, tank 0.40–0.55, normal the
                        // remaining 45%. Example at wave 10 with defaults (tank, sprinter and
                        // miner unlocked): miner 25%, sprinter 15%, tank 15%, normal 45%.
                        double rng = random.nextDouble();

                        // If exploders are unlocked but disabled, draws below 0.05 fall to the
                        // jumper band, making jumpers 15%.
                        boolean explodersAllowed = settings != null ? settings.explodersEnabled : allowExploders;

                        if (waveCount >= waveUnlockExploder && rng < 0.05 && explodersAllowed) zClass = ZombieClass.EXPLODER;
                        else if (waveCount >= waveUnlockJumper && rng < 0.15) zClass = ZombieClass.JUMPER;
                        else if (waveCount >= waveUnlockMiner && rng < 0.25) zClass = ZombieClass.MINER;
                        else if (waveCount >= waveUnlockSprinter && rng < 0.40) zClass = ZombieClass.SPRINTER;
                        else if (waveCount >= waveUnlockTank && rng < 0.55) zClass = ZombieClass.TANK;
                        else zClass = ZombieClass.NORMAL;
                    }

                    applyZombieStats(zombie, zClass);
                    equipZombie(zombie, plugin.getGameManager().getWaveCount(), zClass);

                    if (plugin.getGameManager().getScoreboard() != null) {
                        Team redGlow = plugin.getGameManager().getScoreboard().getTeam("zd_red_glow");
                        if (redGlow != null) redGlow.addEntry(zombie.getUniqueId().toString());
                    }

                    waveZombies.add(zombie);
                    zombieDataMap.put(zombie, new ZombieData(zClass, spawnLoc));
                    // Counted only after a real spawn, which keeps the early-clear comparison
                    // accurate.
                    zombiesSpawned++;
                }

                plugin.getVillagerManager().updateBossBar();
                // Checked after the boss bar update, so the last batch still refreshes the UI.
                if (zombiesSpawned >= totalToSpawn) cancel();
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }

    /**
     * Every class starts as an adult with base speed 0.23, and each case scales that. NORMAL has
     * no case and keeps vanilla attributes. Tank, boss and miner set health after raising the
     * maximum so they spawn at full health.
     */
    private void applyZombieStats(Zombie zombie, ZombieClass zClass) {
        double baseSpeed = 0.23;
        int waveCount = plugin.getGameManager().getWaveCount();
        // Resets baby state, because only the sprinter case turns the zombie into a baby.
        zombie.setAdult();

        switch (zClass) {
            case SPRINTER -> {
                zombie.setBaby();
                // 0.23 × 0.75 gives a movement speed of 0.1725.
                zombie.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(baseSpeed * 0.75);
                zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(5.0);
            }
            case TANK -> {
                zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(40.0);
                zombie.setHealth(40.0);
                zombie.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(baseSpeed * 0.75);
                zombie.getAttribute(Attribute.GENERIC_SCALE).setBaseValue(1.5);
            }
            case BOSS -> {
                // Health grows by 5 per wave. Example: wave 10 gives 75 + 50 = 125.
                double bossHealth = 75.0 + 5.0 * waveCount;
                zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(bossHealth);
                zombie.setHealth(bossHealth);
                zombie.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(baseSpeed * 0.75);
                zombie.getAttribute(Attribute.GENERIC_SCALE).setBaseValue(2.0);
                zombie.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(0.75);

                zombie.setCustomName(ChatColor.DARK_PURPLE.toString() + ChatColor.BOLD + "Boss");
                zombie.setCustomNameVisible(true);

                BossBar bossBar = Bukkit.createBossBar(ChatColor.DARK_PURPLE.toString() + ChatColor.BOLD + "Zombie Boss", BarColor.PURPLE, BarStyle.SEGMENTED_10);
                bossBar.setProgress(1.0);
                // Only players online at this moment see the bar.
                for (Player p : Bukkit.getOnlinePlayers()) bossBar.addPlayer(p);
                bossBars.put(zombie, bossBar);
            }
            case MINER -> {
                zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(30.0);
                zombie.setHealth(30.0);
            }
            case JUMPER -> {
                // Effectively permanent jump boost at amplifier 3, with the ambient flag and
                // particles off.
                zombie.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, Integer.MAX_VALUE, 3, false, false));
                // 0.23 × 1.15 gives a speed of 0.2645.
                zombie.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(baseSpeed * 1.15);
            }
            case EXPLODER -> {
                zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(15.0);
                // 0.23 × 1.25 gives a speed of 0.2875.
                zombie.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(baseSpeed * 1.25);
            }
        }
    }

    /**
     * Picks one material tier uniformly from those unlocked by the wave. Example: wave 12 picks
     * leather, golden or iron at 1/3 each. Material names are built by joining the tier and the
     * piece name, for example GOLDEN plus _HELMET. Non-exploders have a 60% chance of an armour
     * roll, then each of the four pieces appears independently at 50%.
     */
    private void equipZombie(Zombie zombie, int wave, ZombieClass zClass) {
        List<String> tiers = new ArrayList<>();
        tiers.add("LEATHER");
        if (wave >= 5) tiers.add("GOLDEN");
        if (wave >= 10) tiers.add("IRON");
        if (wave >= 15) tiers.add("DIAMOND");
        if (wave >= 20) tiers.add("NETHERITE");

        String selectedTier = tiers.get(random.nextInt(tiers.size()));

        // Base drop chance is 0.05F (5%); match settings override it as a percentage
        float dropChance = 0.05F;
        MatchSettings settings = plugin.getGameManager().getMatchSettings();
        // gearDropChance is a percentage. Example: 25 becomes a drop chance of 0.25.
        if (settings != null) dropChance = settings.gearDropChance / 100.0F;

        // Exploders are kept out of the armour roll so nothing overwrites their TNT helmet.
        if (random.nextDouble() < 0.6 && zClass != ZombieClass.EXPLODER) {
            if (random.nextDouble() < 0.5) {
                zombie.getEquipment().setHelmet(createDamagedItem(Material.valueOf(selectedTier + "_HELMET")));
                zombie.getEquipment().setHelmetDropChance(dropChance);
            }
            if (random.nextDouble() < 0.5) {
                zombie.getEquipment().setChestplate(createDamagedItem(Material.valueOf(selectedTier + "_CHESTPLATE")));
                zombie.getEquipment().setChestplateDropChance(dropChance);
            }
            if (random.nextDouble() < 0.5) {
                zombie.getEquipment().setLeggings(createDamagedItem(Material.valueOf(selectedTier + "_LEGGINGS")));
                zombie.getEquipment().setLeggingsDropChance(dropChance);
            }
            if (random.nextDouble() < 0.5) {
                zombie.getEquipment().setBoots(createDamagedItem(Material.valueOf(selectedTier + "_BOOTS")));
                zombie.getEquipment().setBootsDropChance(dropChance);
            }
        }

        if (zClass == ZombieClass.EXPLODER) {
            // The TNT helmet never drops.
            zombie.getEquipment().setHelmet(new ItemStack(Material.TNT));
            zombie.getEquipment().setHelmetDropChance(0.0F);
        } else if (zClass == ZombieClass.MINER) {
            // There is no leather pickaxe, so the leather tier maps to wooden. Miners always get a
            // pickaxe.
            String weaponTier = selectedTier.equals("LEATHER") ? "WOODEN" : selectedTier;
            zombie.getEquipment().setItemInMainHand(createDamagedItem(Material.valueOf(weaponTier + "_PICKAXE")));
            zombie.getEquipment().setItemInMainHandDropChance(dropChance);
        } else {
            // Every other class, including tanks and the boss, has a 40% chance of a sword, axe or
            // shovel of the chosen tier.
            if (random.nextDouble() < 0.4) {
                String weaponTier = selectedTier.equals("LEATHER") ? "WOODEN" : selectedTier;
                String[] weaponTypes = {"_SWORD", "_AXE", "_SHOVEL"};
                String selectedWeapon = weaponTypes[random.nextInt(weaponTypes.length)];
                zombie.getEquipment().setItemInMainHand(createDamagedItem(Material.valueOf(weaponTier + selectedWeapon)));
                zombie.getEquipment().setItemInMainHandDropChance(dropChance);
            }
        }
    }

    /**
     * Returns the item with 80% up to just under 95% of its durability already used. Example: max
     * durability 100 gives damage from 80 to 94 after truncation. Items whose meta is not
     * Damageable are returned unchanged.
     */
    private ItemStack createDamagedItem(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof Damageable damageable) {
            int maxDur = mat.getMaxDurability();
            int damage = (int) (maxDur * (0.80 + random.nextDouble() * 0.15));
            damageable.setDamage(damage);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Makes up to 15 random tries at a point in the ring around center, then returns null. A try
     * is rejected when its chunk is not loaded, so no chunk is loaded just to test it. It is also
     * rejected when the highest block is not solid, or when any of the four blocks from the spawn
     * block upward is not passable.
     */
    private Location getSafeSpawnLocation(Location center, double minRadius, double maxRadius) {
        World world = center.getWorld();

        for (int i = 0; i < 15; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            double radius = minRadius + (random.nextDouble() * (maxRadius - minRadius));

            double xOffset = radius * Math.cos(angle);
            double zOffset = radius * Math.sin(angle);

            int targetX = (int) (center.getX() + xOffset);
            int targetZ = (int) (center.getZ() + zOffset);

            // Shifting a block coordinate right by 4 gives its chunk coordinate (16 blocks per
            // chunk).
            if (!world.isChunkLoaded(targetX >> 4, targetZ >> 4)) continue;

            Block highestBlock = world.getHighestBlockAt(targetX, targetZ);
            // Centre of the block just above the highest block, so the zombie stands on top of it.
            Location spawnLoc = highestBlock.getLocation().add(0.5, 1.0, 0.5);

            boolean isGroundSolid = highestBlock.getType().isSolid() &&
                    highestBlock.getType() != Material.LAVA &&
                    highestBlock.getType() != Material.WATER;

            boolean isSpaceClear = true;
            for (int y = 0; y < 4; y++) {
                Block spaceBlock = spawnLoc.clone().add(0, y, 0).getBlock();
                if (!spaceBlock.isPassable()) {
                    isSpaceClear = false;
                    break;
                }
            }

            if (isGroundSolid && isSpaceClear) {
                return spawnLoc;
            }
        }
        return null;
    }

    /**
     * Cancels any previous AI task and runs a new one every 5 ticks. Each run does, in order: the
     * stop check, the wipe check, pruning of dead zombies, spectator camera locks, the early-clear
     * check, then one pass over every zombie. Retargeting and stuck detection only run on every
     * fourth run.
     */
    public void startCustomZombieAiTask() {
        if (aiTask != null) aiTask.cancel();

        aiTask = new BukkitRunnable() {
            int ticksElapsed = 0;

            @Override
            public void run() {
                Villager coreVillager = plugin.getVillagerManager().getMainCore();
                // Stop once the wave is over or the core is gone
                if (!plugin.getGameManager().isWaveActive() || coreVillager == null || coreVillager.isDead()) {
                    cancel();
                    return;
                }

                // Counts game ticks, so every fourth run (20 ticks, one second) is a check tick.
                ticksElapsed += 5;
                boolean isStuckCheckTick = (ticksElapsed % 20 == 0);

                // WIPE LOGIC: Check if all players are dead
                int playingAndAlive = 0;
                int playingAndDead = 0;
                Set<UUID> deadSpectators = plugin.getPlayerManager().getDeadSpectators();
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) {
                        if (p.isDead()) playingAndDead++;
                        else playingAndAlive++;
                    } else if (deadSpectators.contains(p.getUniqueId())) {
                        playingAndDead++;
                    }
                }

                if (playingAndAlive == 0 && playingAndDead > 0) {
                    // Uses an oversized hit on the core to end the match through the villager
                    // manager's normal core-damage path.
                    plugin.getVillagerManager().damageCore(999999.0);
                    cancel();
                    return;
                }

                // Pruning happens before the early-clear check, so zombies that vanished without a
                // death event (invalid or removed) still let the wave finish. Their data and boss
                // bars are dropped with them.
                waveZombies.removeIf(z -> {
                    if (z == null || z.isDead() || !z.isValid()) {
                        zombieDataMap.remove(z);
                        BossBar bar = bossBars.remove(z);
                        if (bar != null) bar.removeAll();
                        return true;
                    }
                    return false;
                });
                plugin.getVillagerManager().updateBossBar();

                // Force dead spectators to continuously watch the main Core
                for (UUID uuid : deadSpectators) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null && p.isOnline() && p.getGameMode() == GameMode.SPECTATOR) {
                        // Reference comparison, so the spectator target is only set again when it
                        // has changed.
                        if (p.getSpectatorTarget() != coreVillager) {
                            p.setSpectatorTarget(coreVillager);
                        }
                    }
                }

                // Bypass early wave clear if in Test Mode
                if (waveZombies.isEmpty() && zombiesSpawned >= zombiesToSpawnTotal && !plugin.getGameManager().isTestMode()) {
                    // The same check runs in the death handler. The return skips the zombie pass
                    // for this run.
                    Bukkit.broadcastMessage(ChatColor.GREEN.toString() + ChatColor.BOLD + "Wave Cleared early! The sun is rising.");
                    plugin.getGameManager().endWaveAndStartNext();
                    return;
                }

                // Only players in the core's world, alive and in survival or adventure mode, can
                // become targets.
                List<Player> validPlayers = new ArrayList<>();
                for (Player p : coreVillager.getWorld().getPlayers()) {
                    if ((p.getGameMode() == GameMode.SURVIVAL || p.getGameMode() == GameMode.ADVENTURE) && !p.isDead()) {
                        validPlayers.add(p);
                    }
                }

                Location coreLoc = coreVillager.getLocation();
                double currentBorderRadius = plugin.getGameManager().getCurrentBorderRadius();

                // A copy: an exploder that detonates leaves waveZombies through the death handler.
                for (Zombie zombie : new ArrayList<>(waveZombies)) {
                    // Zombies without data are not steered at all.
                    ZombieData data = zombieDataMap.get(zombie);
                    if (data == null) continue;

                    Location zombieLoc = zombie.getLocation();
                    LivingEntity target = zombie.getTarget();

                    // A zombie glows when it is more than one block below the surface at its
                    // column, so tunnelling zombies stay visible. Example: highest block at 70 and
                    // zombie at y 68.5 glows; at y 69 it does not.
                    int highestY = zombie.getWorld().getHighestBlockYAt(zombieLoc.getBlockX(), zombieLoc.getBlockZ());
                    if (zombieLoc.getY() < highestY - 1) {
                        if (!zombie.isGlowing()) zombie.setGlowing(true);
                    } else {
                        if (zombie.isGlowing()) zombie.setGlowing(false);
                    }

                    if (data.type == ZombieClass.EXPLODER && target != null) {
                        // 6.25 is 2.5 squared, so an exploder within 2.5 blocks of its target
                        // kills itself. The death handler then produces the blast, and continue
                        // skips the rest of this zombie.
                        if (zombieLoc.distanceSquared(target.getLocation()) <= 6.25) {
                            zombie.setHealth(0);
                            continue;
                        }
                    }

                    // Pulls swimming zombies toward their target with a 3D push of 0.12 added
                    // every run.
                    if (zombie.isInWater() && target != null) {
                        Location targetLoc = target.getLocation();
                        Vector pushDir = new Vector(
                                targetLoc.getX() - zombieLoc.getX(),
                                targetLoc.getY() - zombieLoc.getY(),
                                targetLoc.getZ() - zombieLoc.getZ()
                        ).normalize();

                        double swimSpeed = 0.12;
                        zombie.setVelocity(zombie.getVelocity().add(pushDir.multiply(swimSpeed)));
                    }

                    // Once per second, the nearest valid player becomes the target only if
                    // strictly closer than the nearest villager. Ties go to the villager. With no
                    // villager and no player, the target becomes null.
                    if (isStuckCheckTick) {
                        Player nearestPlayer = null;
                        double closestPlayerDistSq = Double.MAX_VALUE;
                        for (Player p : validPlayers) {
                            double distSq = zombieLoc.distanceSquared(p.getLocation());
                            if (distSq < closestPlayerDistSq) {
                                closestPlayerDistSq = distSq;
                                nearestPlayer = p;
                            }
                        }

                        Villager nearestCore = plugin.getVillagerManager().getClosestVillager(zombieLoc);
                        double coreDistSq = nearestCore != null ? zombieLoc.distanceSquared(nearestCore.getLocation()) : Double.MAX_VALUE;

                        // Chase the closest player if they are closer than the Core
                        LivingEntity newTarget = (nearestPlayer != null && closestPlayerDistSq < coreDistSq) ? nearestPlayer : nearestCore;
                        // Reference comparison avoids resetting the same target every second.
                        if (zombie.getTarget() != newTarget) {
                            zombie.setTarget(newTarget);
                        }
                    }

                    // Dedicated block climbing / ledge navigation for Sprinters and Jumpers
                    boolean isClimbing = false;
                    // A sprinter probes 1.2 blocks ahead at feet and head height. If that is
                    // blocked and the block two above its own feet is not solid, it gets an upward
                    // velocity of 0.25 plus 0.15 forward. When airborne with no wall ahead, it
                    // gets a forward push of 0.2 if the block half a block ahead is air. Climbing
                    // skips mining this run.
                    if (data.type == ZombieClass.SPRINTER) {
                        // With Y zeroed, the direction has zero length when the zombie looks
                        // straight up or down, so the length check guards normalize.
                        Vector dir = zombieLoc.getDirection().setY(0);
                        if (dir.lengthSquared() > 0) {
                            dir.normalize();
                            Block frontFeet = zombieLoc.clone().add(dir.clone().multiply(1.2)).getBlock();
                            Block frontHead = zombieLoc.clone().add(0, 1, 0).add(dir.clone().multiply(1.2)).getBlock();

                            if (frontFeet.getType().isSolid() || frontHead.getType().isSolid()) {
                                Block spaceAbove = zombieLoc.clone().add(0, 2, 0).getBlock();
                                if (!spaceAbove.getType().isSolid()) {
                                    // Upward momentum to vault up walls
                                    Vector currentVel = zombie.getVelocity();
                                    zombie.setVelocity(new Vector(currentVel.getX(), 0.25, currentVel.getZ()).add(dir.multiply(0.15)));
                                    data.stuckTicks = 0;
                                    isClimbing = true;
                                }
                            } else if (!zombie.isOnGround()) {
                                Block checkFeet = zombieLoc.clone().add(dir.clone().multiply(0.5)).getBlock();
                                if (checkFeet.getType() == Material.AIR) {
                                    zombie.setVelocity(zombie.getVelocity().add(dir.multiply(0.2)));
                                }
                            }
                        }
                    } else if (data.type == ZombieClass.JUMPER) {
                        // The cooldown is in ticks and drops by 5 per run. So 60 lasts 12 runs, or
                        // 3 seconds.
                        if (data.jumpCooldownTicks > 0) {
                            data.jumpCooldownTicks -= 5;
                        }

                        Vector dir = zombieLoc.getDirection().setY(0);
                        if (dir.lengthSquared() > 0) {
                            dir.normalize();
                            if (zombie.isOnGround()) {
                                Block frontLower = zombieLoc.clone().add(dir.clone().multiply(1.5)).getBlock();
                                Block frontUpper = zombieLoc.clone().add(0, 1, 0).add(dir.clone().multiply(1.5)).getBlock();

                                // A jumper probes 1.5 blocks ahead. A blocked jumper counts as
                                // climbing even while on cooldown, so it waits to leap instead of
                                // mining.
                                if (frontLower.getType().isSolid() || frontUpper.getType().isSolid()) {
                                    if (data.jumpCooldownTicks <= 0) {
                                        // Strong leap over obstacles
                                        Vector currentVel = zombie.getVelocity();
                                        // Keeps horizontal velocity and sets the vertical to 0.8,
                                        // plus a forward push of 0.5.
                                        zombie.setVelocity(new Vector(currentVel.getX(), 0.8, currentVel.getZ()).add(dir.multiply(0.5)));
                                        data.stuckTicks = 0;
                                        data.jumpCooldownTicks = 60; // 3-second cooldown between leaps
                                    }
                                    isClimbing = true;
                                } else {
                                    // 5% chance of a small hop when the cooldown is over
                                    if (random.nextDouble() < 0.05 && data.jumpCooldownTicks <= 0) {
                                        // Replaces only the vertical velocity, so the hop keeps
                                        // the current horizontal motion.
                                        zombie.setVelocity(zombie.getVelocity().setY(0.4));
                                    }
                                }
                            } else {
                                // In the air, apply gentle forward X/Z momentum along the facing direction
                                zombie.setVelocity(zombie.getVelocity().add(dir.multiply(0.08)));
                                // Marking airborne jumpers as climbing also stops them mining
                                // mid-leap.
                                isClimbing = true;
                            }
                        }
                    }

                    // MINING SKIP: Bypass standard mining if climbing or mining is disabled in match settings
                    MatchSettings settings = plugin.getGameManager().getMatchSettings();
                    boolean miningAllowed = settings != null ? settings.miningEnabled : allowMining;

                    // Mining applies to every non-climbing zombie with a target, not only miners.
                    // Miners differ by the extra push below and by hitting harder.
                    if (!isClimbing && miningAllowed) {
                        // Nudge miners horizontally toward their target
                        if (data.type == ZombieClass.MINER && target != null) {
                            Location targetLoc = target.getLocation();
                            double dx = targetLoc.getX() - zombieLoc.getX();
                            double dz = targetLoc.getZ() - zombieLoc.getZ();

                            double speed = 0.05;
                            // A horizontal push of 0.05 per run, added on top of normal pathing.
                            Vector pushDir = new Vector(dx, 0, dz).normalize().multiply(speed);
                            zombie.setVelocity(zombie.getVelocity().add(pushDir));
                        }

                        if (target != null) {
                            Location targetLoc = target.getLocation();
                            double dx = targetLoc.getX() - zombieLoc.getX();
                            double dy = targetLoc.getY() - zombieLoc.getY();
                            double dz = targetLoc.getZ() - zombieLoc.getZ();

                            double hDistSq = dx * dx + dz * dz;
                            // Within 0.1 blocks horizontally (0.01 squared), the direction stays
                            // zero instead of normalizing a near-zero vector.
                            Vector hDir = hDistSq > 0.01 ? new Vector(dx, 0, dz).normalize() : new Vector(0, 0, 0);

                            int minX, maxX, minZ, maxZ, minY, maxY;
                            BoundingBox projectedBox;

                            // The mode is chosen from the height difference and from horizontal
                            // distance against 2.25 (1.5 squared). Example: a target 1 block away
                            // and 3 blocks up gives tower mode; 5 away and 3 up gives stair mode.
                            // Only the X and Z of projectedBox are used, except in flat mode.
                            if (hDistSq < 2.25 && dy > 0.5) {
                                // TOWER MODE (Standing directly under the target): Mine straight up
                                projectedBox = zombie.getBoundingBox().shift(0, 1.0, 0);
                                // Tower mode scans 2 and 3 blocks above the feet, inside the
                                // zombie's own footprint.
                                minY = zombieLoc.getBlockY() + 2;
                                maxY = zombieLoc.getBlockY() + 3;
                            } else if (dy > 0.5) {
                                // STAIR MODE (Target is above): Offset the mining box forward so we search exactly where the step should be
                                projectedBox = zombie.getBoundingBox().shift(hDir.clone().multiply(0.75));
                                // Stair mode looks 0.75 blocks ahead and from 1 to 3 blocks above
                                // the feet, to carve a step.
                                minY = zombieLoc.getBlockY() + 1;
                                maxY = zombieLoc.getBlockY() + 3;
                            } else if (dy < -0.5 && hDistSq < 2.25) {
                                // DROP MODE: Standing above the target. Mine straight down.
                                projectedBox = zombie.getBoundingBox();
                                // Drop mode scans the block under the feet and the feet level in
                                // place.
                                minY = zombieLoc.getBlockY() - 1;
                                maxY = zombieLoc.getBlockY();
                            } else if (dy < -0.5) {
                                // STAIR DOWN MODE (Target is below): Offset forward and scan just below feet level
                                projectedBox = zombie.getBoundingBox().shift(hDir.clone().multiply(0.75));
                                // Stair-down mode looks ahead, from one below the feet to one
                                // above.
                                minY = zombieLoc.getBlockY() - 1;
                                maxY = zombieLoc.getBlockY() + 1;
                            } else {
                                // FLAT TERRAIN MODE: Target is roughly on the same horizontal plane. Mine forward!
                                projectedBox = zombie.getBoundingBox().shift(hDir.clone().multiply(0.75));
                                minY = zombieLoc.getBlockY();
                                // The top of the scan follows the shifted bounding box, so scaled
                                // tanks and bosses scan a taller slice.
                                maxY = (int) Math.floor(projectedBox.getMaxY());
                            }

                            // Flooring turns box edges into block coordinates. A box crossing a
                            // block boundary covers two columns.
                            minX = (int) Math.floor(projectedBox.getMinX());
                            maxX = (int) Math.floor(projectedBox.getMaxX());
                            minZ = (int) Math.floor(projectedBox.getMinZ());
                            maxZ = (int) Math.floor(projectedBox.getMaxZ());

                            // Bound to world limits
                            minY = Math.max(zombie.getWorld().getMinHeight(), minY);
                            maxY = Math.min(zombie.getWorld().getMaxHeight(), maxY);

                            Block toMine = null;
                            double bestScore = -Double.MAX_VALUE;

                            // Scan blocks to find the most useful block to tunnel through
                            for (int y = maxY; y >= minY; y--) {
                                for (int x = minX; x <= maxX; x++) {
                                    for (int z = minZ; z <= maxZ; z++) {
                                        Block checkBlock = zombie.getWorld().getBlockAt(x, y, z);
                                        // Mineable if it's solid and non-indestructible
                                        if (checkBlock.getType().isSolid() && checkBlock.getType().getHardness() >= 0) {
                                            Location loc = checkBlock.getLocation();
                                            int currentDamage = globalBlockDamage.getOrDefault(loc, 0);
                                            float hardness = checkBlock.getType().getHardness();

                                            // SMART SCORING:
                                            // Strongly prioritize higher blocks
                                            // Prioritize already-damaged blocks
                                            // Deprioritize harder blocks
                                            double score = (y * 10000.0) + (currentDamage * 100.0) - (hardness * 500.0);

                                            if (score > bestScore) {
                                                bestScore = score;
                                                toMine = checkBlock;
                                            }
                                        }
                                    }
                                }
                            }

                            if (toMine != null) {
                                Location loc = toMine.getLocation();
                                // Read again so the damage added below builds on the shared total
                                // from all zombies.
                                int currentDamage = globalBlockDamage.getOrDefault(loc, 0);

                                // Visual feedback
                                toMine.getWorld().spawnParticle(Particle.BLOCK, toMine.getLocation().add(0.5, 0.5, 0.5), 10, toMine.getBlockData());
                                toMine.getWorld().playSound(toMine.getLocation(), Sound.BLOCK_STONE_HIT, 0.25f, 1.0f);

                                // HARDNESS-BASED MINING: Miners and bosses deal more damage per hit
                                int damageDealt = 1;
                                if (data.type == ZombieClass.MINER) damageDealt = 4;
                                else if (data.type == ZombieClass.BOSS) damageDealt = 3;

                                currentDamage += damageDealt;

                                float hardness = toMine.getType().getHardness();
                                // Damage needed: hardness * 24, clamped to between 1 and 120
                                int cappedHits = Math.min(Math.max(1, (int) (hardness * 24f)), 120);

                                if (currentDamage >= cappedHits) {
                                    // Breaks the block as if mined, so it drops its items.
                                    toMine.breakNaturally();
                                    toMine.getWorld().playSound(toMine.getLocation(), Sound.BLOCK_STONE_BREAK, 1.0f, 1.0f);
                                    // The location no longer holds the same block, so its damage
                                    // count is dropped.
                                    globalBlockDamage.remove(loc);
                                    data.miningBlock = null; // Clear mining state!
                                    data.stuckTicks = 0;     // Reset stuck counter so we don't trigger early teleports
                                } else {
                                    globalBlockDamage.put(loc, currentDamage);
                                    // Chipping counts as progress, so a zombie mining in place is
                                    // not teleported for standing still.
                                    data.stuckTicks = 0;
                                }
                            } else {
                                data.miningBlock = null; // No blocks left to mine, stop mining
                            }
                        }
                    }

                    // Handle Stuck Teleport Logic
                    if (isStuckCheckTick) {
                        if (data.miningBlock != null) {
                            data.stuckTicks = 0; // Reset stuck counter because it's busy mining
                        } else {
                            double movedDistSq = data.lastLoc.distanceSquared(zombieLoc);
                            if (movedDistSq < 0.25) {
                                data.stuckTicks++;
                                if (data.stuckTicks >= 10) { // Teleport if stuck and not mining for 10 seconds
                                    // Teleport just outside the border radius, capped at 30 blocks
                                    double effectiveRadius = Math.min(currentBorderRadius, 30.0);
                                    Location safeSpawn = getSafeSpawnLocation(coreLoc, effectiveRadius + 2.0, effectiveRadius + 6.0);
                                    if (safeSpawn != null) {
                                        zombie.teleport(safeSpawn);
                                        zombie.getWorld().spawnParticle(Particle.REVERSE_PORTAL, safeSpawn, 50, 0.5, 1, 0.5);
                                    }
                                    // Reset even when no safe spot was found, so the next try
                                    // comes after another ten seconds.
                                    data.stuckTicks = 0;
                                    data.miningBlock = null;
                                }
                            } else {
                                data.stuckTicks = 0;
                            }
                        }
                        // Updated on every check tick, so movement is measured over one-second
                        // spans.
                        data.lastLoc = zombieLoc;
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    /**
     * Acts only in the active world, and cancels only monsters with the NATURAL spawn reason. The
     * plugin's own world.spawn calls use a different reason, so wave zombies are not affected.
     */
    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        World w = plugin.getGameManager().getActiveWorld();
        if (w == null || !event.getLocation().getWorld().equals(w)) return;

        // Prevent natural monster spawning in the active world
        if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.NATURAL && event.getEntity() instanceof Monster) {
            event.setCancelled(true);
        }
    }

    /**
     * Keeps tracked zombies from converting to drowned during a wave. Conversion would replace the
     * tracked entity with a new one that is not in waveZombies.
     */
    @EventHandler
    public void onZombieTransform(EntityTransformEvent event) {
        if (event.getTransformReason() == EntityTransformEvent.TransformReason.DROWNED) {
            if (event.getEntity() instanceof Zombie && plugin.getGameManager().isWaveActive()) {
                Zombie zombie = (Zombie) event.getEntity();
                if (waveZombies.contains(zombie)) event.setCancelled(true);
            }
        }
    }

    /**
     * Handled only while a wave is active. Deaths outside a wave leave their entries for
     * clearZombies. Any zombie killed by a player during a wave adds a kill, tracked or not.
     */
    @EventHandler
    public void onZombieDeath(EntityDeathEvent event) {
        if (event.getEntity() instanceof Zombie && plugin.getGameManager().isWaveActive()) {
            Zombie zombie = (Zombie) event.getEntity();

            BossBar bar = bossBars.remove(zombie);
            if (bar != null) bar.removeAll();

            // Read before the data map entry is removed below, so the exploder check still sees
            // the class.
            ZombieData data = zombieDataMap.get(zombie);
            if (data != null && data.type == ZombieClass.EXPLODER) {
                Location loc = zombie.getLocation();
                loc.getWorld().spawnParticle(Particle.EXPLOSION, loc, 1);
                loc.getWorld().playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                plugin.getPlayerManager().handleExploderExplosion(loc);
            }

            if (zombie.getKiller() != null) {
                Objective obj = plugin.getGameManager().getKillObjective();
                if (obj != null) {
                    // The score is keyed by the killer's name and raised by one.
                    obj.getScore(zombie.getKiller().getName()).setScore(obj.getScore(zombie.getKiller().getName()).getScore() + 1);
                }
            }

            // The return value of remove gates the early clear, so a zombie already pruned by the
            // AI task, or an untracked one, cannot trigger it.
            if (waveZombies.remove(zombie)) {
                zombieDataMap.remove(zombie);
                plugin.getVillagerManager().updateBossBar();
                // Honor test mode early clear check
                if (waveZombies.isEmpty() && zombiesSpawned >= zombiesToSpawnTotal && !plugin.getGameManager().isTestMode()) {
                    Bukkit.broadcastMessage(ChatColor.GREEN.toString() + ChatColor.BOLD + "Wave Cleared early! The sun is rising.");
                    plugin.getGameManager().endWaveAndStartNext();
                }
            }
        }
    }

    /**
     * For tracked zombies from wave 20, fire, fire tick, lava and hot-floor damage is halved, and
     * from wave 30 it is quartered. Example: 4 fire damage becomes 2 at wave 25 and 1 at wave 30.
     */
    @EventHandler
    public void onZombieDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Zombie) {
            Zombie zombie = (Zombie) event.getEntity();

            if (waveZombies.contains(zombie)) {
                int wave = plugin.getGameManager().getWaveCount();
                // Wave zombies resist heat damage from wave 20 on
                if (wave >= 20) {
                    EntityDamageEvent.DamageCause cause = event.getCause();
                    // Target fire, lava, and hot floor damage causes
                    if (cause == EntityDamageEvent.DamageCause.FIRE ||
                            cause == EntityDamageEvent.DamageCause.FIRE_TICK ||
                            cause == EntityDamageEvent.DamageCause.LAVA ||
                            cause == EntityDamageEvent.DamageCause.HOT_FLOOR) {

                        if (wave >= 30) {
                            // 75% damage reduction (0.25 multiplier)
                            event.setDamage(event.getDamage() * 0.25);
                        } else {
                            // 50% damage reduction (0.5 multiplier)
                            event.setDamage(event.getDamage() * 0.5);
                        }
                    }
                }
            }

            if (bossBars.containsKey(zombie)) {
                // Deferred by one tick because the event fires before the health is reduced.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    if (!zombie.isDead()) {
                        BossBar bar = bossBars.get(zombie);
                        if (bar != null) {
                            double progress = zombie.getHealth() / zombie.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                            // Example: 62.5 of 125 health gives 0.5. Clamping keeps the value
                            // within the 0–1 range a boss bar accepts.
                            bar.setProgress(Math.max(0, Math.min(1, progress)));
                        }
                    }
                }, 1L);
            }
        }
    }
}
