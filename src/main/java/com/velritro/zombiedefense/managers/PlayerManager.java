/*
 * Tracks per-player match state: each player's chosen class, the players who became spectators
 * after dying during a wave, and the locations of blocks placed in the active world. Class stats
 * come from potion effects and a max-health value. setPlayerClass, reviveSpectators and the
 * respawn and join handlers all apply them through applyClassStats. The block handlers keep the
 * placed-block set in step with breaks and explosions, so handleExploderExplosion only destroys
 * tracked blocks. The spectator handlers keep dead players locked onto the main core villager
 * until reviveSpectators or clear restores them.
 */
package com.velritro.zombiedefense.managers;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.MatchSettings;
import com.velritro.zombiedefense.models.PlayerClass;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class PlayerManager implements Listener {

    private final ZombieDefensePlugin plugin;
    /**
     * Players who respawned during an active wave. Being in this set blocks sneaking, spectate
     * teleports and exploder damage. Entries leave on quit, on revival or on clear.
     */
    private final Set<UUID> deadSpectators = new HashSet<>();
    /**
     * Every key comes from Block.getLocation, so lookups match on world and integer block
     * coordinates.
     */
    private final Set<Location> playerPlacedBlocks = new HashSet<>();
    /**
     * A missing entry reads as WARRIOR through getPlayerClass.
     */
    private final Map<UUID, PlayerClass> playerClasses = new HashMap<>();

    public PlayerManager(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Only assigns the scoreboard; classes and stats are not touched here.
     */
    public void setupPlayersForGame(Scoreboard scoreboard) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.setScoreboard(scoreboard);
        }
    }

    /**
     * Stores the class and reapplies stats at once, so switching class strips the previous class's
     * effects.
     */
    public void setPlayerClass(Player player, PlayerClass playerClass) {
        this.playerClasses.put(player.getUniqueId(), playerClass);
        applyClassStats(player);
    }

    public PlayerClass getPlayerClass(Player player) {
        // Players with no stored class, including everyone after clear, count as WARRIOR.
        return this.playerClasses.getOrDefault(player.getUniqueId(), PlayerClass.WARRIOR);
    }

    public void applyClassStats(Player player) {
        MatchSettings settings = plugin.getGameManager().getMatchSettings();
        // Null settings still apply class stats; only settings that exist with classes turned off
        // skip them.
        if (settings != null && !settings.useClasses) return;
        PlayerClass pClass = this.getPlayerClass(player);
        // Removes every active effect, not only class ones, so no earlier class's traits stack
        // with the new one.
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }
        double maxHealth = 20.0;
        switch (pClass) {
            case WARRIOR:
                break;
            case JUGGERNAUT:
                maxHealth = 30.0;
                // A duration of -1 makes the effect infinite; particles are hidden but the icon is
                // shown.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, -1, 0, false, false, true));
                break;
            case SCOUT:
                maxHealth = 14.0;
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, -1, 0, false, false, true));
                player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, -1, 0, false, false, true));
                break;
            case MINER:
                maxHealth = 16.0;
                player.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, -1, 0, false, false, true));
                // Amplifier 1 is Haste II, while every other class effect uses amplifier 0 (level
                // I).
                player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, -1, 1, false, false, true));
                player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, -1, 0, false, false, true));
                break;
            case RANGER:
                // Rangers get no effects; their bonus is the doubled arrow damage in
                // onRangerDamage.
                maxHealth = 14.0;
                break;
        }
        // The max is set before health, because setHealth rejects values above the current
        // maximum. For example, a JUGGERNAUT gets a base of 30 and then full health of 30.
        player.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(maxHealth);
        player.setHealth(maxHealth);
    }

    public void clear() {
        // Revival must run before deadSpectators is emptied, since reviveSpectators iterates that
        // set; otherwise those players would stay in spectator mode.
        this.reviveSpectators();
        this.deadSpectators.clear();
        this.playerPlacedBlocks.clear();
        this.playerClasses.clear();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Restores the default 20 health cap for every online player, whatever their class
            // was.
            p.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(20.0);
            for (PotionEffect effect : p.getActivePotionEffects()) {
                p.removePotionEffect(effect.getType());
            }
        }
    }

    public void reviveSpectators() {
        Villager core = plugin.getVillagerManager().getMainCore();
        for (UUID uuid : deadSpectators) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                p.setGameMode(GameMode.SURVIVAL);
                // Without a core, revived players stay where they are.
                if (core != null) p.teleport(core.getLocation());
                p.sendMessage(ChatColor.GREEN + "The sun rises and you have been reborn!");
                applyClassStats(p);
            }
        }
        // Offline entries are dropped here too, so they are not revived on a later call. The set
        // is cleared after the loop rather than inside it, which avoids modifying it during
        // iteration.
        deadSpectators.clear();
    }

    public void handleExploderExplosion(Location loc) {
        // Deals 6.0 damage to every living player whose position falls in a box reaching 4 blocks
        // each way from the blast.
        for (Entity e : loc.getWorld().getNearbyEntities(loc, 4.0, 4.0, 4.0)) {
            if (e instanceof Player player) {
                if (!deadSpectators.contains(player.getUniqueId())) {
                    player.damage(6.0);
                }
            }
        }
        int r = 1;
        int baseX = loc.getBlockX();
        int baseY = loc.getBlockY();
        int baseZ = loc.getBlockZ();
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    // With r = 1 this keeps the centre block and its six face neighbours (seven
                    // blocks). Edge offsets such as (1,1,0) give 2 > 1 and are skipped.
                    if ((x * x + y * y + z * z) <= (r * r)) {
                        Block b = loc.getWorld().getBlockAt(baseX + x, baseY + y, baseZ + z);
                        Location blockLoc = b.getLocation();
                        // Only player-placed blocks break; untracked terrain is left intact.
                        if (playerPlacedBlocks.contains(blockLoc)) {
                            // Tracked locations that are already air stay in the set.
                            if (b.getType() != Material.AIR) {
                                b.breakNaturally();
                                playerPlacedBlocks.remove(blockLoc);
                            }
                        }
                    }
                }
            }
        }
    }

    public Set<UUID> getDeadSpectators() {
        // Returns the live set, so callers see and affect the same membership used by these
        // handlers.
        return deadSpectators;
    }

    @EventHandler
    public void onRangerDamage(EntityDamageByEntityEvent event) {
        if (!plugin.getGameManager().isGameRunning()) return;
        if (event.getDamager() instanceof AbstractArrow arrow) {
            if (arrow.getShooter() instanceof Player shooter) {
                if (this.getPlayerClass(shooter) == PlayerClass.RANGER) {
                    // Doubles the damage of any arrow a RANGER shoots, whatever the target; for
                    // example 6 becomes 12.
                    event.setDamage(event.getDamage() * 2.0);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerDrinkMilk(PlayerItemConsumeEvent event) {
        if (!plugin.getGameManager().isGameRunning()) return;
        if (event.getItem().getType() == Material.MILK_BUCKET) {
            // Milk would remove the infinite class effects, so drinking it is blocked while a game
            // runs.
            event.setCancelled(true);
            event.getPlayer().sendMessage(ChatColor.RED + "Milk cannot cleanse your class traits!");
        }
    }

    // --- Block Tracking ---

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // Record blocks placed in the active world to track player structures
        if (plugin.getGameManager().getActiveWorld() != null && 
            event.getBlock().getWorld().equals(plugin.getGameManager().getActiveWorld())) {
            // Only placements in the active world are tracked, and only while an active world is
            // set.
            playerPlacedBlocks.add(event.getBlock().getLocation());
        }
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        // Remove broken blocks from the tracked set
        playerPlacedBlocks.remove(event.getBlock().getLocation());
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        // Stop tracking blocks destroyed by entity explosions
        event.blockList().forEach(block -> playerPlacedBlocks.remove(block.getLocation()));
    }

    @EventHandler
    public void onBlockExplode(BlockExplodeEvent event) {
        // Block-caused explosions are pruned the same way as entity explosions.
        event.blockList().forEach(block -> playerPlacedBlocks.remove(block.getLocation()));
    }

    // --- Spectator Logic ---

    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Villager core = plugin.getVillagerManager().getMainCore();
        // A missing or dead core leaves vanilla respawn untouched.
        if (core != null && !core.isDead()) {
            Player player = event.getPlayer();
            event.setRespawnLocation(core.getLocation());
            if (plugin.getGameManager().isWaveActive()) {
                deadSpectators.add(player.getUniqueId());
                // Delayed two ticks so the game-mode change and spectator target take effect after
                // the respawn completes.
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    player.setGameMode(GameMode.SPECTATOR);
                    player.setSpectatorTarget(core);
                    player.sendTitle(ChatColor.RED + "YOU DIED", ChatColor.GRAY + "Spectating the Villager...", 10, 70, 20);
                }, 2L);
            } else if (plugin.getGameManager().isGameRunning()) {
                // Between waves in a running game, stats are reapplied after respawn because
                // potion effects are lost on death.
                Bukkit.getScheduler().runTaskLater(plugin, () -> applyClassStats(player), 2L);
            }
        }
    }

    @EventHandler
    public void onPlayerSneak(PlayerToggleSneakEvent event) {
        if (deadSpectators.contains(event.getPlayer().getUniqueId())) {
            // Sneaking would release the spectator target, so it is cancelled and the player is
            // reattached to the core.
            event.setCancelled(true);
            Villager core = plugin.getVillagerManager().getMainCore();
            if (core != null && !core.isDead()) event.getPlayer().setSpectatorTarget(core);
        }
    }

    @EventHandler
    public void onSpectatorTeleport(PlayerTeleportEvent event) {
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
            // Stops dead spectators from teleporting to other entities through spectator mode.
            if (deadSpectators.contains(event.getPlayer().getUniqueId())) event.setCancelled(true);
        }
    }

    // --- Players quitting mid-round ---
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (deadSpectators.contains(player.getUniqueId())) {
            // Reset them to survival so when they log back in they aren't stuck
            player.setGameMode(GameMode.SURVIVAL);
            // Removed so that reviveSpectators no longer acts on this player. On rejoin they are
            // in survival mode.
            deadSpectators.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Players who join mid-game get the core health bar and are moved to the core.
        if (plugin.getGameManager().isGameRunning()) {
            if (plugin.getVillagerManager().getHealthBar() != null) plugin.getVillagerManager().getHealthBar().addPlayer(player);
            Villager core = plugin.getVillagerManager().getMainCore();
            if (core != null && !core.isDead()) player.teleport(core.getLocation());
            MatchSettings settings = plugin.getGameManager().getMatchSettings();
            if (settings != null && settings.useClasses) {
                // setPlayerClass applies warrior stats before the selection menu opens, so the
                // player starts with valid class stats.
                setPlayerClass(player, PlayerClass.WARRIOR);
                plugin.getClassSelectionMenu().openMenu(player);
            }
        }
    }
}
