/*
 * Runs the villager "cores" that players defend during a match. All cores share one health pool,
 * which is shown on a boss bar. The class also builds trade shops whose offers unlock by wave.
 * spawnVillager must run first: it sets the base location, resets health and the core list, spawns
 * Bob and creates the bar. updateVillagerTrades rebuilds every shop from the current wave count,
 * and in villager mode 3 it also adds Doug and Edward. Damage and heal events on any core are
 * cancelled and applied to sharedHealth instead, which is then copied onto every core. Reaching
 * zero kills all cores and stops the game.
 */
package com.velritro.zombiedefense.managers;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.MatchSettings;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VillagerManager implements Listener {
    private final ZombieDefensePlugin plugin;
    private BossBar healthBar;
    /**
     * Order matters: index 0 is Bob, 1 is Doug, 2 is Edward. The size checks in
     * updateVillagerTrades and the index lookups in onVillagerInteract rely on this append order.
     */
    private final List<Villager> activeCores = new ArrayList<>();
    /**
     * Centre point used when placing Doug and Edward at random around the first villager.
     */
    private Location baseLocation;

    /**
     * The real health of the cores. Entity health is always written from this value, never read
     * back into it.
     */
    private double sharedHealth;
    /**
     * Not a constant despite the name. It starts from config (default 200.0) and is replaced by
     * the match setting in spawnVillager.
     */
    private double MAX_HEALTH;

    /**
     * Created on first use in updateVillagerTrades, then kept and given new recipes on each call;
     * clear sets them back to null.
     */
    private Merchant merchantBob;
    private Merchant merchantDoug;
    private Merchant merchantEdward;

    public VillagerManager(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
        this.MAX_HEALTH = plugin.getConfig().getDouble("villager.core-max-health", 200.0);
        this.sharedHealth = MAX_HEALTH;
    }

    public void spawnVillager(Location location) {
        MatchSettings settings = plugin.getGameManager().getMatchSettings();
        if (settings != null) {
            // Only cores spawned after this point get the new maximum as their attribute value,
            // and the boss bar ratio uses it at once.
            this.MAX_HEALTH = settings.villagerHealth;
        }
        this.baseLocation = location;
        this.sharedHealth = MAX_HEALTH;
        // Resets the list without removing entities, so Bob becomes index 0 of a fresh list;
        // removal is clear()'s job.
        activeCores.clear();

        // SPAWN BOB AT START
        Villager bob = setupVillagerEntity(location, ChatColor.GREEN.toString() + ChatColor.BOLD + "Bob");
        bob.setProfession(Villager.Profession.CLERIC);
        activeCores.add(bob);

        // Initialize recipes (Bob always there, Doug/Edward unlock by wave)
        updateVillagerTrades();

        // The bar starts full and only includes players who are online at this moment.
        healthBar = Bukkit.createBossBar(ChatColor.GREEN + "Health", BarColor.GREEN, BarStyle.SOLID);
        healthBar.setProgress(1.0);
        for (Player p : Bukkit.getOnlinePlayers()) healthBar.addPlayer(p);
    }

    private void spawnDoug() {
        // Picks a random spot 15 to 20 blocks from the base, falling back to just above the base
        // if no clear spot is found.
        Location loc = getSafeSpawnLocation(baseLocation, 15.0, 20.0);
        Villager blacksmith = setupVillagerEntity(loc, ChatColor.GOLD.toString() + ChatColor.BOLD + "Doug");
        blacksmith.setProfession(Villager.Profession.TOOLSMITH);
        activeCores.add(blacksmith);
        loc.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, loc.clone().add(0, 1, 0), 100, 0.5, 0.5, 0.5, 0.1);
        Bukkit.broadcastMessage(ChatColor.GOLD + "Doug the Blacksmith has arrived! Protect him for raw ores and heavy materials!");
    }

    private void spawnEdward() {
        Location loc = getSafeSpawnLocation(baseLocation, 15.0, 20.0);
        Villager enchanter = setupVillagerEntity(loc, ChatColor.LIGHT_PURPLE.toString() + ChatColor.BOLD + "Edward");
        enchanter.setProfession(Villager.Profession.LIBRARIAN);
        activeCores.add(enchanter);
        loc.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, loc.clone().add(0, 1, 0), 100, 0.5, 0.5, 0.5, 0.1);
        Bukkit.broadcastMessage(ChatColor.LIGHT_PURPLE + "Edward the Mystic has arrived! Visit him for late-game magic and enchanting!");
    }

    private Villager setupVillagerEntity(Location loc, String name) {
        // Snaps to the block centre and keeps yaw and pitch so the stationary villager faces the
        // given direction.
        Location centeredLoc = new Location(loc.getWorld(), loc.getBlockX() + 0.5, loc.getBlockY(), loc.getBlockZ() + 0.5, loc.getYaw(), loc.getPitch());
        // Turns the block under the feet into bedrock, so the core always has a floor that
        // survival players cannot dig out.
        centeredLoc.clone().subtract(0, 1, 0).getBlock().setType(Material.BEDROCK);

        Villager v = (Villager) centeredLoc.getWorld().spawnEntity(centeredLoc, EntityType.VILLAGER);
        // The maximum is set before setHealth because Bukkit rejects health above the maximum. A
        // core spawned mid-game takes the current sharedHealth, so it joins already damaged.
        v.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(MAX_HEALTH);
        v.setHealth(sharedHealth);
        v.setGlowing(true);
        // No AI, zero speed and full knockback resistance keep the core where it was placed.
        v.setAI(false);
        v.setCollidable(false);
        v.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.0);
        v.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(1.0);
        v.setCustomName(name);
        v.setCustomNameVisible(true);

        return v;
    }

    /**
     * Applies damage that doesn't come from an entity event and updates the bar at once. Example:
     * with 5 health left, 8 damage gives -3, so every core is set to 0, the game stops and the bar
     * is not touched.
     */
    public void damageCore(double amount) {
        if (activeCores.isEmpty()) return;
        sharedHealth -= amount;
        if (sharedHealth <= 0) {
            for(Villager v : activeCores) v.setHealth(0);
            Bukkit.broadcastMessage(ChatColor.DARK_RED.toString() + ChatColor.BOLD + "The villager died! GAME OVER.");
            plugin.getGameManager().stopGame();
            return;
        } else {
            for(Villager v : activeCores) {
                v.playHurtAnimation(0.0f);
                // sharedHealth is positive here, so the 0.1 floor only matters for tiny remainders
                // such as 0.05. It keeps the entity alive while the pool is above zero.
                v.setHealth(Math.max(0.1, sharedHealth));
            }
        }
        updateBossBar();
    }

    /**
     * Removes core entities that are still alive, hides and drops the bar, and forgets the
     * merchants, so the next spawnVillager starts fresh.
     */
    public void clear() {
        for (Villager v : activeCores) {
            if (v != null && !v.isDead()) v.remove();
        }
        activeCores.clear();
        if (healthBar != null) {
            healthBar.removeAll();
            healthBar = null;
        }
        merchantBob = null;
        merchantDoug = null;
        merchantEdward = null;
    }

    /**
     * Rebuilds every recipe list from scratch on each call, based on the current wave. For
     * example, wave 7 gives Bob six offers: potato, log, bread, bow, arrow and magma. It returns
     * before spawning anything if spawnVillager has not run.
     */
    public void updateVillagerTrades() {
        if (activeCores.isEmpty()) return; // Setup recipes only for spawned NPCs
        int waveCount = plugin.getGameManager().getWaveCount();
        MatchSettings settings = plugin.getGameManager().getMatchSettings();

        // WAVE SPAWNING CHECKS
        if (settings != null && settings.villagerMode == 3) {
            // Doug is checked first. If the wave jumps straight to 20, Doug's spawn raises the
            // size to 2 before Edward's check, so both appear, in index order.
            if (waveCount >= 10 && activeCores.size() < 2) spawnDoug();
            if (waveCount >= 20 && activeCores.size() < 3) spawnEdward();
        }

        // Effectively unlimited trades per offer for a match.
        int maxUses = 999999;
        
        // --- BOB'S RECIPES ---
        if (merchantBob == null) merchantBob = Bukkit.createMerchant(ChatColor.DARK_GREEN + "Bob's Survival Gear");
        List<MerchantRecipe> bobRecipes = new ArrayList<>();
        
        // Base Shop
        MerchantRecipe rPot = new MerchantRecipe(new ItemStack(Material.POTATO, 4), maxUses);
        rPot.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 1));
        bobRecipes.add(rPot);

        // Wave 1 (Wood)
        if (waveCount >= 1) {
            MerchantRecipe rLog = new MerchantRecipe(new ItemStack(Material.OAK_LOG, 1), maxUses);
            rLog.addIngredient(new ItemStack(Material.COBBLESTONE, 12));
            bobRecipes.add(rLog);
        }

        // Wave 3 (Food)
        if (waveCount >= 3) {
            MerchantRecipe rBread = new MerchantRecipe(new ItemStack(Material.BREAD, 2), maxUses);
            rBread.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 1));
            bobRecipes.add(rBread);
        }

        // Wave 5 (Weapons)
        if (waveCount >= 5) {
            MerchantRecipe rBow = new MerchantRecipe(new ItemStack(Material.BOW, 1), maxUses);
            rBow.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 12));
            bobRecipes.add(rBow);
            
            MerchantRecipe rArrow = new MerchantRecipe(new ItemStack(Material.ARROW, 8), maxUses);
            rArrow.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 1));
            bobRecipes.add(rArrow);
        }

        // Wave 7 (Magma/Fortification)
        if (waveCount >= 7) {
            MerchantRecipe rMagma = new MerchantRecipe(new ItemStack(Material.MAGMA_BLOCK, 2), maxUses);
            rMagma.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 16));
            bobRecipes.add(rMagma);
        }

        // Wave 8 (Cobweb/Support)
        if (waveCount >= 8) {
            MerchantRecipe rWeb = new MerchantRecipe(new ItemStack(Material.COBWEB, 2), maxUses);
            rWeb.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 20));
            bobRecipes.add(rWeb);
        }

        // Wave 10 (Potions)
        if (waveCount >= 10) {
            ItemStack healPot = new ItemStack(Material.SPLASH_POTION, 1);
            PotionMeta meta = (PotionMeta) healPot.getItemMeta();
            // Amplifier 2 makes this Instant Health III; the one-tick duration doesn't matter for
            // an instant effect.
            meta.addCustomEffect(new PotionEffect(PotionEffectType.INSTANT_HEALTH, 1, 2), true);
            healPot.setItemMeta(meta);
            
            MerchantRecipe rHeal = new MerchantRecipe(healPot, maxUses);
            rHeal.addIngredient(new ItemStack(Material.COBBLED_DEEPSLATE, 64));
            bobRecipes.add(rHeal);
        }

        // Wave 15 (Survival Items)
        if (waveCount >= 15) {
            MerchantRecipe rGapple = new MerchantRecipe(new ItemStack(Material.GOLDEN_APPLE, 1), maxUses);
            rGapple.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 48));
            bobRecipes.add(rGapple);
        }

        // Wave 20 (Ammo)
        if (waveCount >= 20) {
            MerchantRecipe rSpec = new MerchantRecipe(new ItemStack(Material.SPECTRAL_ARROW, 4), maxUses);
            rSpec.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 2));
            bobRecipes.add(rSpec);
        }


        // --- DOUG'S RECIPES (Wave 10+) ---
        List<MerchantRecipe> dougRecipes = new ArrayList<>();
        if (waveCount >= 10) {
            MerchantRecipe rCop = new MerchantRecipe(new ItemStack(Material.RAW_COPPER, 2), maxUses);
            rCop.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 4));
            dougRecipes.add(rCop);
        }
        if (waveCount >= 13) {
            MerchantRecipe rIron = new MerchantRecipe(new ItemStack(Material.RAW_IRON, 2), maxUses);
            rIron.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 12));
            dougRecipes.add(rIron);
        }
        if (waveCount >= 15) {
            MerchantRecipe rGold = new MerchantRecipe(new ItemStack(Material.RAW_GOLD, 1), maxUses);
            rGold.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 8));
            dougRecipes.add(rGold);
        }
        if (waveCount >= 20) {
            MerchantRecipe rDia = new MerchantRecipe(new ItemStack(Material.DIAMOND, 1), maxUses);
            rDia.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 24));
            dougRecipes.add(rDia);
        }
        if (waveCount >= 30) {
            // Support for Netherite Upgrade kit through Doug
            MerchantRecipe rNetherite = new MerchantRecipe(new ItemStack(Material.NETHERITE_INGOT, 1), maxUses);
            rNetherite.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 64));
            dougRecipes.add(rNetherite);

            MerchantRecipe rTemplate = new MerchantRecipe(new ItemStack(Material.NETHERITE_UPGRADE_SMITHING_TEMPLATE, 1), maxUses);
            rTemplate.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 64));
            dougRecipes.add(rTemplate);
        }


        // --- EDWARD'S RECIPES (Wave 20+) ---
        List<MerchantRecipe> edwardRecipes = new ArrayList<>();
        if (waveCount >= 20) {
            MerchantRecipe rBook = new MerchantRecipe(new ItemStack(Material.BOOK, 1), maxUses);
            rBook.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 8));
            edwardRecipes.add(rBook);
            
            MerchantRecipe rLapis = new MerchantRecipe(new ItemStack(Material.LAPIS_LAZULI, 1), maxUses);
            rLapis.addIngredient(new ItemStack(Material.REDSTONE, 4));
            edwardRecipes.add(rLapis);

            MerchantRecipe rObsidian = new MerchantRecipe(new ItemStack(Material.OBSIDIAN, 1), maxUses);
            rObsidian.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 32));
            edwardRecipes.add(rObsidian);
        }
        if (waveCount >= 25) {
            MerchantRecipe rXp = new MerchantRecipe(new ItemStack(Material.EXPERIENCE_BOTTLE, 2), maxUses);
            rXp.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 4));
            edwardRecipes.add(rXp);
        }
        if (waveCount >= 30) {
            MerchantRecipe rPearl = new MerchantRecipe(new ItemStack(Material.ENDER_PEARL, 1), maxUses);
            rPearl.addIngredient(new ItemStack(Material.ROTTEN_FLESH, 8));
            edwardRecipes.add(rPearl);
        }
        if (waveCount >= 40) {
            ItemStack strPot = new ItemStack(Material.POTION, 1);
            PotionMeta meta = (PotionMeta) strPot.getItemMeta();
            // 3600 ticks is three minutes at 20 ticks per second; amplifier 0 is Strength I.
            meta.addCustomEffect(new PotionEffect(PotionEffectType.STRENGTH, 3600, 0), true);
            strPot.setItemMeta(meta);
            
            MerchantRecipe rStr = new MerchantRecipe(strPot, maxUses);
            rStr.addIngredient(new ItemStack(Material.TUFF, 64));
            edwardRecipes.add(rStr);
        }


        // --- ASSIGN RECIPES ---
        if (settings != null && settings.villagerMode != 1) {
            // Each spawned villager gets its own shop
            merchantBob.setRecipes(bobRecipes);

            // Doug's shop is only created once a second core exists. In modes other than 1 and 3,
            // only Bob exists, so Doug's and Edward's lists are built but never shown.
            if (activeCores.size() >= 2) {
                if (merchantDoug == null) merchantDoug = Bukkit.createMerchant(ChatColor.GOLD + "Doug's Materials");
                merchantDoug.setRecipes(dougRecipes);
            }
            if (activeCores.size() >= 3) {
                if (merchantEdward == null) merchantEdward = Bukkit.createMerchant(ChatColor.DARK_PURPLE + "Edward's Enchantments");
                merchantEdward.setRecipes(edwardRecipes);
            }
        } else {
            // Single-shop mode: Bob sells everything, including materials and enchanting items
            bobRecipes.addAll(dougRecipes);
            // Used in mode 1 and whenever settings are null. Bob then sells all three lists, so at
            // wave 20 his shop also has diamonds and books even though Doug and Edward never
            // spawn.
            bobRecipes.addAll(edwardRecipes);
            merchantBob.setRecipes(bobRecipes);
        }
    }

    /**
     * Progress is clamped to 0..1 because the boss bar requires that range. Example: 50/200 = 0.25
     * is red, 100/200 = 0.5 is yellow, and 150/200 is green.
     */
    public void updateBossBar() {
        if (healthBar != null && !activeCores.isEmpty()) {
            double progress = sharedHealth / MAX_HEALTH;
            healthBar.setProgress(Math.max(0, Math.min(1, progress)));
            
            if (progress < 0.3) healthBar.setColor(BarColor.RED);
            else if (progress < 0.6) healthBar.setColor(BarColor.YELLOW);
            else healthBar.setColor(BarColor.GREEN);

            // During a wave the title shows how many zombies are alive; between waves it shows the
            // intermission countdown.
            if (plugin.getGameManager().isWaveActive()) {
                int remaining = plugin.getZombieManager().getAliveZombiesCount();
                healthBar.setTitle(ChatColor.WHITE + "Zombies: " + ChatColor.RED.toString() + ChatColor.BOLD + remaining);
            } else {
                int secondsLeft = plugin.getGameManager().getIntermissionSecondsLeft();
                healthBar.setTitle(ChatColor.WHITE + "Time Left: " + ChatColor.GREEN.toString() + ChatColor.BOLD + secondsLeft + "s");
            }
        }
    }

    /**
     * Returns Bob, or null when no cores exist.
     */
    public Villager getMainCore() {
        return activeCores.isEmpty() ? null : activeCores.get(0);
    }

    public BossBar getHealthBar() {
        return healthBar;
    }

    /**
     * Compares squared distances to avoid square roots and skips dead cores. It returns null when
     * the list is empty or every core is dead.
     */
    public Villager getClosestVillager(Location loc) {
        Villager closest = null;
        double closestDistSq = Double.MAX_VALUE;
        for (Villager v : activeCores) {
            if (v.isDead()) continue;
            double distSq = v.getLocation().distanceSquared(loc);
            if (distSq < closestDistSq) {
                closestDistSq = distSq;
                closest = v;
            }
        }
        return closest;
    }

    /**
     * Makes up to 25 attempts at a uniformly random angle and radius. Each attempt stands one
     * block above the highest block in that column and needs both the feet and head blocks to be
     * passable.
     */
    private Location getSafeSpawnLocation(Location center, double minRadius, double maxRadius) {
        World world = center.getWorld();
        for (int i = 0; i < 25; i++) {
            double angle = Math.random() * 2 * Math.PI;
            double radius = minRadius + Math.random() * (maxRadius - minRadius);
            // The int cast truncates toward zero, so at negative coordinates the chosen column
            // shifts toward the world origin by up to one block.
            int x = (int) (center.getX() + radius * Math.cos(angle));
            int z = (int) (center.getZ() + radius * Math.sin(angle));
            int y = world.getHighestBlockYAt(x, z);
            Location loc = new Location(world, x + 0.5, y + 1.0, z + 0.5);
            if (loc.getBlock().isPassable() && loc.clone().add(0, 1, 0).getBlock().isPassable()) {
                return loc;
            }
        }
        return center.clone().add(0, 1, 0);
    }

    @EventHandler
    public void onVillagerInteract(PlayerInteractEntityEvent event) {
        // Cancelling hides the villager's own trade screen so only the custom merchants open. Only
        // main-hand clicks are handled, because the event fires once per hand.
        if (event.getRightClicked() instanceof Villager) {
            Villager clicked = (Villager) event.getRightClicked();
            if (activeCores.contains(clicked)) {
                event.setCancelled(true);
                if (event.getHand() == EquipmentSlot.HAND) {
                    // The clicked entity's index in activeCores decides which shop opens. A
                    // missing merchant at that index means nothing opens.
                    if (clicked.equals(activeCores.get(0)) && merchantBob != null) {
                        event.getPlayer().openMerchant(merchantBob, true);
                    } else if (activeCores.size() > 1 && clicked.equals(activeCores.get(1)) && merchantDoug != null) {
                        event.getPlayer().openMerchant(merchantDoug, true);
                    } else if (activeCores.size() > 2 && clicked.equals(activeCores.get(2)) && merchantEdward != null) {
                        event.getPlayer().openMerchant(merchantEdward, true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onCoreDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Villager && activeCores.contains(event.getEntity())) {
            event.setCancelled(true);
            sharedHealth -= event.getFinalDamage();
            
            if (sharedHealth <= 0) {
                for(Villager v : activeCores) v.setHealth(0);
                Bukkit.broadcastMessage(ChatColor.DARK_RED.toString() + ChatColor.BOLD + "The Core was overrun! GAME OVER.");
                plugin.getGameManager().stopGame();
            } else {
                for(Villager v : activeCores) {
                    v.playHurtAnimation(0.0f);
                    v.setHealth(Math.max(0.1, sharedHealth));
                }
                // The bar refresh is delayed one tick, after this handler returns.
                Bukkit.getScheduler().runTaskLater(plugin, this::updateBossBar, 1L);
            }
        }
    }

    @EventHandler
    public void onCoreHeal(EntityRegainHealthEvent event) {
        // Healing any core raises the shared pool, capped at MAX_HEALTH. Each core then gets the
        // pool value limited by its own maximum health attribute.
        if (event.getEntity() instanceof Villager && activeCores.contains(event.getEntity())) {
            event.setCancelled(true);
            sharedHealth += event.getAmount();
            if (sharedHealth > MAX_HEALTH) sharedHealth = MAX_HEALTH;
            for(Villager v : activeCores) {
                v.setHealth(Math.min(sharedHealth, v.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
                v.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, v.getLocation().add(0, 1, 0), 10, 0.4, 0.4, 0.4, 0.0);
            }
            Bukkit.getScheduler().runTaskLater(plugin, this::updateBossBar, 1L);
        }
    }
}
