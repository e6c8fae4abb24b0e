/*
 * Runs a zombie-defense match in one world by alternating timed daytime intermissions with night
 * waves. It drives the world clock, world border, kill scoreboard and mob-spawning rule, and hands
 * zombies, players, the core villager and anomalies to the plugin's other managers. startGame and
 * startTestMode first call stopGame, so earlier tasks and world changes are undone before new
 * originals are saved. startIntermission and startWave pass control to each other through
 * repeating tasks kept in waveTask and timeTask, and the gameRunning and isWaveActive flags let
 * each task cancel itself once its phase is over.
 */
package com.velritro.zombiedefense.managers;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.MatchSettings;
import com.velritro.zombiedefense.models.PlayerClass;
import com.velritro.zombiedefense.models.ZombieClass;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class GameManager {
    private final ZombieDefensePlugin plugin;

    /**
     * Only startWave increments this, so during an intermission it holds the number of waves
     * already fought, starting at 0.
     */
    private int waveCount = 0;
    private boolean isWaveActive = false;
    private boolean gameRunning = false;
    private boolean isTestMode = false;

    /**
     * A double because each clock step is a fraction of a time unit (for example 27.08), and
     * adding those to a long would lose the remainder.
     */
    private double preciseTime = 0;
    /**
     * Each is cancelled before it is replaced, so at most one countdown task and one clock task
     * run at a time.
     */
    private BukkitTask waveTask;
    private BukkitTask timeTask;

    /**
     * These start from config defaults; startGame overwrites them from the match settings, but
     * startTestMode does not.
     */
    private int waveDelaySeconds;
    private int baseZombies;
    private int zombieIncreasePerWave;

    private World activeWorld;
    /**
     * This is half the border's side length, so the starting 8 gives a 16-block square.
     */
    private int currentBorderRadius = 8;
    /**
     * Captured in setupBorder and written back by restoreBorder.
     */
    private double originalBorderSize, originalBorderDamage;
    private Location originalBorderCenter;

    private Scoreboard gameScoreboard;
    private Objective killObjective;

    private MatchSettings matchSettings;

    private int intermissionSecondsLeft = 0;

    // Remember original game rule state
    private Boolean originalMobSpawning;

    public GameManager(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
        this.waveDelaySeconds = plugin.getConfig().getInt("game.wave-delay-seconds", 120);
        this.baseZombies = plugin.getConfig().getInt("game.base-zombies", 4);
        this.zombieIncreasePerWave = plugin.getConfig().getInt("game.zombies-increase-per-wave", 2);
    }

    public MatchSettings getMatchSettings() { return matchSettings; }

    public void startGame(Location location, MatchSettings settings) {
        // Stopping first restores the previous world's border and spawning rule, so the originals
        // saved below are real world values and not leftovers from an earlier match.
        stopGame();
        this.matchSettings = settings;
        // This only seeds the value, because startIntermission recomputes waveDelaySeconds before
        // it is used.
        this.waveDelaySeconds = settings.dayTimeSeconds;
        this.baseZombies = settings.startingZombies;
        this.zombieIncreasePerWave = settings.zombiesPerWaveIncrease;
        this.gameRunning = true;
        this.isTestMode = false;
        this.waveCount = 0;
        this.isWaveActive = false;
        this.activeWorld = location.getWorld();

        // Save original mob spawning rule
        GameRule<Boolean> spawningRule = (GameRule<Boolean>) GameRule.getByName("doMobSpawning");
        // getByName yields null when no rule has this name, and then spawning is left untouched.
        // The value is read before it is disabled so stopGame can put it back.
        if (spawningRule != null) {
            originalMobSpawning = activeWorld.getGameRuleValue(spawningRule);
            activeWorld.setGameRule(spawningRule, false); // disable vanilla mob spawns
        }

        // The scoreboard has to exist before setupPlayersForGame receives it.
        setupScoreboard();
        setupBorder(location);

        plugin.getVillagerManager().spawnVillager(location);
        plugin.getPlayerManager().setupPlayersForGame(gameScoreboard);

        Villager core = plugin.getVillagerManager().getMainCore();
        // Players are teleported and offered classes only when a core villager exists after
        // spawning.
        if (core != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.teleport(core.getLocation());
                if (settings.useClasses) {
                    // A class is assigned before the menu opens, so every player has one before
                    // they choose.
                    plugin.getPlayerManager().setPlayerClass(p, PlayerClass.WARRIOR);
                    plugin.getClassSelectionMenu().openMenu(p);
                }
            }
        }
        // The match opens with an intermission at wave count 0.
        startIntermission();
    }

    /**
     * Forces every optional feature on with a 100 gear drop chance and marks wave 10 as active
     * without calling startWave. The clock is pinned at night, and no intermission countdown is
     * started. Unlike startGame, players are not teleported to the core.
     */
    public void startTestMode(Location location) {
        stopGame();
        this.matchSettings = new MatchSettings();
        this.matchSettings.loadFromConfig(plugin.getConfig());
        this.matchSettings.miningEnabled = true;
        this.matchSettings.explodersEnabled = true;
        this.matchSettings.anomaliesEnabled = true;
        this.matchSettings.gearDropChance = 100;
        this.matchSettings.borderEnabled = true;
        this.matchSettings.useClasses = true;
        this.gameRunning = true;
        this.isTestMode = true;
        this.isWaveActive = true;
        this.waveCount = 10;
        this.activeWorld = location.getWorld();

        // Save original mob spawning rule
        GameRule<Boolean> spawningRule = (GameRule<Boolean>) GameRule.getByName("doMobSpawning");
        if (spawningRule != null) {
            originalMobSpawning = activeWorld.getGameRuleValue(spawningRule);
            activeWorld.setGameRule(spawningRule, false);
        }

        setupScoreboard();
        // setupBorder resets the radius to 8, so the border stays at its starting size even though
        // the wave count is 10.
        setupBorder(location);
        plugin.getVillagerManager().spawnVillager(location);
        plugin.getPlayerManager().setupPlayersForGame(gameScoreboard);

        Villager core = plugin.getVillagerManager().getMainCore();
        if (core != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (matchSettings.useClasses) {
                    plugin.getPlayerManager().setPlayerClass(p, PlayerClass.WARRIOR);
                    plugin.getClassSelectionMenu().openMenu(p);
                }
            }
        }
        // Every 100 ticks (5 seconds) it sets the time back to 18000, which holds the world at
        // night. It stops once gameRunning is false.
        this.timeTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!gameRunning) { cancel(); return; }
                activeWorld.setTime(18000);
            }
        }.runTaskTimer(plugin, 0L, 100L);
        plugin.getZombieManager().startCustomZombieAiTask();
    }

    /**
     * Every step is guarded for missing state, so this can run before any match has started, as
     * startGame and startTestMode require.
     */
    public void stopGame() {
        gameRunning = false;
        isWaveActive = false;
        isTestMode = false;
        // Resets the anomaly schedule to wave 12 for the next match.
        plugin.getAnomalyManager().nextAnomalyWave = 12;
        plugin.getAnomalyManager().clearAnomalyBlock();
        // The tasks also check gameRunning, which was cleared above, so a run that is already
        // queued exits at once.
        if (waveTask != null) waveTask.cancel();
        if (timeTask != null) timeTask.cancel();
        plugin.getZombieManager().clearZombies();
        plugin.getPlayerManager().clear();
        plugin.getVillagerManager().clear();
        plugin.getZombieManager().globalBlockDamage.clear();

        // activeWorld is null when no match has been set up, or after restoreBorder has cleared
        // it.
        if (activeWorld != null) {
            // Restore vanilla mob spawning
            GameRule<Boolean> spawningRule = (GameRule<Boolean>) GameRule.getByName("doMobSpawning");
            if (spawningRule != null) {
                if (originalMobSpawning != null) {
                    activeWorld.setGameRule(spawningRule, originalMobSpawning);
                    originalMobSpawning = null;
                } else {
                    activeWorld.setGameRule(spawningRule, true);
                }
            }

            // Clear leftover items/xp
            for (Entity entity : activeWorld.getEntities()) {
                // Removes every dropped item and experience orb in the whole world, not just
                // around the arena.
                if (entity instanceof Item || entity instanceof ExperienceOrb) entity.remove();
            }
        }
        // This has to follow the world block above, because restoreBorder sets activeWorld to
        // null.
        restoreBorder();
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        if (manager != null) {
            // Moving players back to the main scoreboard drops the per-match sidebar.
            Scoreboard mainScoreboard = manager.getMainScoreboard();
            for (Player p : Bukkit.getOnlinePlayers()) p.setScoreboard(mainScoreboard);
        }
    }

    /**
     * Builds a new scoreboard for each match, so kill scores restart at zero. The objective uses a
     * dummy criterion, so its scores change only when code sets them. On a new board getTeam
     * always returns null, so the red team is always registered here. The team colour sets the
     * glow outline colour of its members.
     */
    private void setupScoreboard() {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        gameScoreboard = manager.getNewScoreboard();
        killObjective = gameScoreboard.registerNewObjective("zd_kills", Criteria.DUMMY, ChatColor.RED + "☠ Zombie Kills ☠");
        killObjective.setDisplaySlot(DisplaySlot.SIDEBAR);
        Team redGlow = gameScoreboard.getTeam("zd_red_glow");
        if (redGlow == null) {
            redGlow = gameScoreboard.registerNewTeam("zd_red_glow");
            redGlow.setColor(ChatColor.RED);
        }
    }

    /**
     * The originals are saved even when the border is disabled, so restoreBorder writes back
     * exactly what was read.
     */
    private void setupBorder(Location center) {
        WorldBorder border = activeWorld.getWorldBorder();
        originalBorderSize = border.getSize();
        originalBorderCenter = border.getCenter();
        originalBorderDamage = border.getDamageAmount();
        currentBorderRadius = 8;

        if (matchSettings != null && !matchSettings.borderEnabled) return;

        border.setCenter(center);
        border.setSize(currentBorderRadius * 2);
        // A damage amount of 0 means touching the border does not hurt players.
        border.setDamageAmount(0);
    }

    private void restoreBorder() {
        if (activeWorld != null) {
            WorldBorder border = activeWorld.getWorldBorder();
            border.setSize(originalBorderSize);
            border.setCenter(originalBorderCenter);
            border.setDamageAmount(originalBorderDamage);
            activeWorld = null;
        }
    }

    /**
     * Cancels both tasks, resets the clock to sunrise, works out this intermission's length and
     * starts a clock task and a countdown task.
     */
    public void startIntermission() {
        if (waveTask != null) waveTask.cancel();
        if (timeTask != null) timeTask.cancel();
        isWaveActive = false;

        preciseTime = 0;
        activeWorld.setTime(0);

        Location coreLocation = plugin.getVillagerManager().getMainCore() != null ?
                plugin.getVillagerManager().getMainCore().getLocation() :
                activeWorld.getSpawnLocation();
        plugin.getAnomalyManager().onIntermissionStart(waveCount, currentBorderRadius, coreLocation);

        int baseDelay = matchSettings != null ? matchSettings.dayTimeSeconds : 120;
        int secondsPerWave = matchSettings != null ? matchSettings.timeIncreasePerWave : 3;
        // Example: with 120 day seconds and 3 seconds per wave, the intermission after wave 5 is
        // 120 + 15 = 135, plus 60 because 5 is a multiple of 5, giving 195, and an active anomaly
        // adds another 60 for 255.
        int currentDelaySeconds = baseDelay + ((waveCount) * secondsPerWave);

        if (plugin.getAnomalyManager().hasActiveAnomaly()) {
            currentDelaySeconds += 60; // +1 Minute
        }

        if (waveCount > 0 && waveCount % 5 == 0) {
            currentDelaySeconds += 60; // +1 Minute
        }

        // Stored so that startWave can size the night from this day's length.
        this.waveDelaySeconds = currentDelaySeconds;
        intermissionSecondsLeft = currentDelaySeconds;

        // UPDATE THE BOSS BAR TO REFLECT THE NEW TIMER!
        plugin.getVillagerManager().updateBossBar();

        // Each 5-tick run adds 65000/(delay*20), and there are delay*20/5 runs, so the clock
        // climbs from 0 to exactly 13000 (nightfall). For a 120-second delay that is about 27.08
        // per run over 480 runs.
        double timePerRunDay = 65000.0 / (waveDelaySeconds * 20.0);
        this.timeTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!gameRunning || isWaveActive) { cancel(); return; }
                preciseTime += timePerRunDay;
                if (preciseTime > 13000) preciseTime = 13000;
                activeWorld.setTime((long)preciseTime);
            }
        }.runTaskTimer(plugin, 0L, 5L);

        // The first run happens at once, so a 120-second count reaches 119 immediately and hits
        // zero after 119 seconds.
        this.waveTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!gameRunning || isWaveActive) { cancel(); return; }
                intermissionSecondsLeft--;
                plugin.getVillagerManager().updateBossBar();
                if (intermissionSecondsLeft <= 0) { cancel(); startWave(); }
            }
        }.runTaskTimer(plugin, 0L, 20L);
    }

    public void startWave() {
        // An anomaly left unbroken ruptures first; if that empties the core, the check below ends
        // here.
        plugin.getAnomalyManager().onWaveStart();
        // If the game has stopped or the core is gone, it returns before any task is rescheduled.
        if (!gameRunning || plugin.getVillagerManager().getMainCore() == null) return;
        if (timeTask != null) timeTask.cancel();
        if (waveTask != null) waveTask.cancel();

        isWaveActive = true;
        // The clock jumps to nightfall, because the wave may start before the day clock has
        // reached 13000.
        preciseTime = 13000;
        activeWorld.setTime((long)preciseTime);

        waveCount++;

        int maxCap = matchSettings != null ? matchSettings.maxZombies : 100;
        // Example: with 4 base zombies and 2 more per wave, wave 3 spawns 4 + 2*2 = 8, capped at
        // maxZombies (100 when there are no settings).
        int totalZombies = Math.min(maxCap, baseZombies + ((waveCount - 1) * zombieIncreasePerWave));
        boolean isBossWave = waveCount % 5 == 0;

        if (isBossWave) {
            Bukkit.broadcastMessage(ChatColor.DARK_RED + "" + ChatColor.BOLD + "WARNING: A Boss approaches!");
        }

        String subTitle = "Defend the Villager!";
        ZombieClass newZombie = plugin.getZombieManager().getUnlockedZombieClass(waveCount);

        if (newZombie != null) {
            // Turns the enum name into title case, so a constant named ABC shows as "Abc". A
            // new-type subtitle takes priority over the boss subtitle.
            String name = newZombie.name().substring(0, 1).toUpperCase() + newZombie.name().substring(1).toLowerCase();
            subTitle = ChatColor.GOLD + "New zombie type: " + ChatColor.RED + name + "!";
        } else if (isBossWave) {
            subTitle = ChatColor.DARK_RED + "A Boss approaches!";
        }

        for (Player p : Bukkit.getOnlinePlayers()) {
            // The title fades in over 10 ticks, stays for 70 and fades out over 20.
            p.sendTitle(ChatColor.RED + "Wave " + waveCount, subTitle, 10, 70, 20);
        }

        plugin.getZombieManager().startZombieWave(totalZombies, isBossWave);

        // The night lasts twice the intermission. Each 5-tick run adds 50000/(night*20), so the
        // clock moves 10000 in total, from 13000 to 23000. For a 120-second day that is a
        // 240-second night at about 10.42 per run.
        int nightMaxSeconds = waveDelaySeconds * 2;
        double timePerRunNight = 50000.0 / (nightMaxSeconds * 20.0);

        timeTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!isWaveActive || !gameRunning) { cancel(); return; }
                preciseTime += timePerRunNight;

                if (preciseTime >= 23000) {
                    preciseTime = 23000;
                    activeWorld.setTime((long)preciseTime);
                    cancel();
                    Bukkit.broadcastMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "You survived the night!");
                    endWaveAndStartNext();
                } else { activeWorld.setTime((long)preciseTime); }
            }
        }.runTaskTimer(plugin, 0L, 5L);
    }

    public void endWaveAndStartNext() {
        // Clearing the flag right after the check means that when several callers end the same
        // wave, only the first grows the border and starts the intermission.
        if (!isWaveActive) return;
        isWaveActive = false;
        plugin.getZombieManager().clearZombies();
        plugin.getPlayerManager().reviveSpectators();
        plugin.getVillagerManager().updateVillagerTrades();

        // The radius grows by 2 after each of waves 1 to 4 and by 1 after that, so after wave 4 it
        // is 16.
        if (waveCount < 5) currentBorderRadius += 2; else currentBorderRadius++;
        if (matchSettings != null && matchSettings.borderEnabled) {
            // This setSize overload animates the change over 5 seconds.
            activeWorld.getWorldBorder().setSize(currentBorderRadius * 2, 5L);
        }
        startIntermission();
    }

    public void jumpToWave(int targetWave) {
        if (!gameRunning) return;
        // One less than the target, because startWave's increment then lands on the target wave.
        waveCount = targetWave - 1;
        plugin.getZombieManager().clearZombies();

        currentBorderRadius = 8;
        // Replays the border growth for the skipped waves. Example: target 7 gives +2 for i = 1 to
        // 4 (radius 16) and +1 for i = 5 and 6, so the radius is 18. The border then resizes
        // instantly.
        for (int i = 1; i < targetWave; i++) {
            if (i < 5) currentBorderRadius += 2; else currentBorderRadius++;
        }

        if (activeWorld != null && matchSettings != null && matchSettings.borderEnabled) {
            activeWorld.getWorldBorder().setSize(currentBorderRadius * 2);
        }

        plugin.getVillagerManager().updateVillagerTrades();
        plugin.getAnomalyManager().syncNextAnomalyWave(targetWave);
        startIntermission();
    }

    public int getIntermissionSecondsLeft() { return intermissionSecondsLeft; }
    public boolean isGameRunning() { return gameRunning; }
    public boolean isWaveActive() { return isWaveActive; }
    public boolean isTestMode() { return isTestMode; }
    public int getWaveCount() { return waveCount; }
    /**
     * Changes only the counter; border size and anomaly timing are not updated.
     */
    public void setWaveCount(int waveCount) { this.waveCount = waveCount; }
    public World getActiveWorld() { return activeWorld; }
    public int getCurrentBorderRadius() { return currentBorderRadius; }
    public Objective getKillObjective() { return killObjective; }
    public Scoreboard getScoreboard() { return gameScoreboard; }

    /**
     * Overwritten at the next startIntermission, so it lasts only until then.
     */
    public void setWaveDelaySeconds(int secs) { this.waveDelaySeconds = secs; }
    /**
     * Takes effect at the next startWave's zombie count.
     */
    public void setZombieIncreasePerWave(int inc) { this.zombieIncreasePerWave = inc; }
}
