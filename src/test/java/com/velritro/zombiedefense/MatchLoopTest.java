/*
 * Plays whole matches through the console and checks the world, timers, zombies and commands at
 * each stage. The server runs 20 ticks per second, so a tick count such as 2400 is 120 seconds of
 * preparation. coreBar reads the core's bar, which shows the seconds left while preparing and the
 * living zombie count during a wave. The setwave and nextwave commands jump straight to a given
 * wave, and the tests use them for boss, unlock, gear and timing checks.
 */
package com.velritro.zombiedefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Villager;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.junit.jupiter.api.Test;

class MatchLoopTest extends ConsoleTest {

    /**
     * Colours are stripped so the bar text can be compared directly.
     */
    private String coreBar() { return ChatColor.stripColor(plugin().getVillagerManager().getHealthBar().getTitle()); }

    /**
     * Y is left out, so a zombie at a different height is measured by its ground distance alone.
     */
    private double horizontalDistance(Location a, Location b) { return Math.hypot(a.getX() - b.getX(), a.getZ() - b.getZ()); }

    @Test
    void aMatchRunsItsDayItsWaveAndClearsEarly() {
        startGame(false);
        // While a match runs, the world spawns no mobs of its own. The border is a 16-block square
        // centred on the middle of block 0,0 and deals no damage.
        assertFalse(world.getGameRuleValue(GameRule.DO_MOB_SPAWNING));
        assertEquals(16, world.getWorldBorder().getSize());
        assertEquals(new Location(world, 0.5, 0, 0.5), world.getWorldBorder().getCenter());
        assertEquals(0, world.getWorldBorder().getDamageAmount());
        // The core villager appears where Steve stands, on a bedrock block beneath it.
        assertEquals(player("Steve").getLocation(), bob().getLocation());
        assertEquals(Material.BEDROCK, bob().getLocation().subtract(0, 1, 0).getBlock().getType());
        assertEquals("Time Left: 120s", coreBar());
        assertEquals("☠ Zombie Kills ☠", ChatColor.stripColor(player("Steve").getScoreboard().getObjective(DisplaySlot.SIDEBAR).getDisplayName()));
        // 100 ticks are 5 seconds, so the bar drops from 120s to 115s.
        run("tick 100");
        assertEquals("Time Left: 115s", coreBar());
        // Below 13000 the world clock is still in daytime.
        assertTrue(world.getTime() > 0 && world.getTime() < 13000);

        // The two tick runs add up to 2400 ticks, the full 120 seconds, so wave 1 begins.
        assertTrue(run("tick 2300").contains("[Steve] title: Wave 1 / Defend the Villager!"));
        // Four zombies is the starting count in the config.
        assertEquals(4, zombies().size());
        for (Zombie z : zombies()) {
            assertTrue(z.isOnGround());
            double distance = horizontalDistance(z.getLocation(), bob().getLocation());
            // The spot is cut to a whole block toward zero, which can bring it up to 1.5 blocks inside the ring.
            assertTrue(distance >= 8 && distance <= 15, "distance " + distance);
        }
        assertEquals("Zombies: 4", coreBar());

        String cleared = "";
        // The output of every kill is collected, because the early-clear message comes with the
        // last one.
        for (Zombie z : zombies()) cleared += run("kill " + z.getEntityId() + " by Steve");
        assertTrue(cleared.contains("[broadcast] Wave Cleared early! The sun is rising."), cleared);
        assertEquals(4, plugin().getGameManager().getKillObjective().getScore("Steve").getScore());
        assertEquals(20, world.getWorldBorder().getSize());
        // 123 seconds before wave 2 here and 138 before wave 7 in the setwave test both fit 120
        // seconds plus 3 for each wave past the first.
        assertEquals(123, plugin().getGameManager().getIntermissionSecondsLeft());
        // 2460 ticks are exactly those 123 seconds.
        assertTrue(run("tick 2460").contains("title: Wave 2"));
        run("tick 4");
        assertEquals(6, zombies().size());
    }

    @Test
    void aNightThatRunsOutEndsTheWave() {
        startGame(false);
        // 2400 ticks start wave 1. The night then lasts more than 4700 ticks but no more than
        // 4800.
        run("tick 2400");
        assertFalse(run("tick 4700").contains("survived"));
        assertTrue(run("tick 100").contains("[broadcast] You survived the night!"));
        // The end of the night closes the wave and removes every remaining zombie.
        assertFalse(plugin().getGameManager().isWaveActive());
        assertTrue(zombies().isEmpty());
    }

    @Test
    void bossAndUnlockWavesAreAnnounced() {
        startGame(false);
        // Wave 5 is a boss wave, and two ticks let its first zombie spawn.
        String boss = run("Steve /zd setwave 5", "Steve /zd nextwave", "tick 2");
        assertTrue(boss.contains("[broadcast] WARNING: A Boss approaches!"), boss);
        // The boss is the first zombie in the list. It has 100 of 100 health, and its bar is shown
        // to Steve.
        Zombie first = zombies().get(0);
        assertEquals("Boss", ChatColor.stripColor(first.getCustomName()));
        assertEquals(100, maxHealth(first));
        assertEquals(100, first.getHealth());
        assertTrue(server.getBossBars().stream().anyMatch(b -> ChatColor.stripColor(b.getTitle()).equals("Zombie Boss")
                && b.getPlayers().contains(player("Steve"))));

        // Each pair is a wave and the zombie type its title announces for the first time.
        String[][] unlocks = {{"3", "Tank"}, {"6", "Sprinter"}, {"8", "Miner"}, {"13", "Jumper"}, {"16", "Exploder"}};
        for (String[] unlock : unlocks) {
            String title = run("Steve /zd setwave " + unlock[0], "Steve /zd nextwave");
            assertTrue(title.contains("title: Wave " + unlock[0] + " / New zombie type: " + unlock[1] + "!"), title);
        }
    }

    @Test
    void zombiesWearOnlyTheTiersTheirWaveAllows() {
        startGame(false);
        // Ten ticks let all 20 zombies of wave 9 spawn, and none of them may wear iron or better.
        run("Steve /zd setwave 9", "Steve /zd nextwave", "tick 10");
        assertEquals(20, zombies().size());
        for (Zombie z : zombies()) {
            for (ItemStack piece : z.getEquipment().getPieces()) {
                assertTrue(piece.getType().name().matches("(LEATHER|WOODEN|GOLDEN)_.*"), piece.getType().name());
            }
        }
    }

    @Test
    void stopPutsTheWorldBack() {
        // The world gets a non-default border first, so the test can tell that stop restores it.
        world.getWorldBorder().setSize(500);
        world.getWorldBorder().setDamageAmount(1.5);
        startGame(true);
        // Slot 12 makes Steve a Juggernaut, whose 30 max health and slowness stop must undo. The
        // 2400 ticks start wave 1.
        run("click Steve 12 left", "tick 2400");
        // The orb and the block broken at y 63 leave loose entities in the world that stop is
        // expected to clear.
        world.spawn(bob().getLocation(), ExperienceOrb.class);
        run("break Steve 3 63 3");

        assertEquals("[Steve] Zombie Defense stopped.", run("Steve /zd stop").strip());
        for (Entity e : world.getEntities()) {
            assertFalse(e instanceof Zombie || e instanceof Villager || e instanceof Item || e instanceof ExperienceOrb, e.toString());
        }
        // No boss bar may still show to any player after stop.
        assertTrue(server.getBossBars().stream().allMatch(b -> b.getPlayers().isEmpty()));
        assertNull(player("Steve").getScoreboard().getObjective(DisplaySlot.SIDEBAR));
        assertTrue(world.getGameRuleValue(GameRule.DO_MOB_SPAWNING));
        assertEquals(500, world.getWorldBorder().getSize());
        // The centre comes back to 0,0,0, and the size and damage return to the values set before
        // the game.
        assertEquals(new Location(world, 0, 0, 0), world.getWorldBorder().getCenter());
        assertEquals(1.5, world.getWorldBorder().getDamageAmount());
        assertEquals(20, maxHealth(player("Steve")));
        assertTrue(player("Steve").getActivePotionEffects().isEmpty());
    }

    @Test
    void testModeIsAPermanentNightWithoutWaves() {
        // The core spawns at Steve's spot, so he is moved to a known one first.
        run("join Steve op", "tp Steve 5.5 64 5.5");
        // Only the Test Mode line is compared, since the class menu click prints more.
        assertEquals("[Steve] Test Mode Started: Permanent Night.", run("Steve /zd test", "click Steve 11 left").lines()
                .filter(l -> l.contains("Test Mode")).findFirst().orElse(""));
        assertEquals(new Location(world, 5.5, 64, 5.5), bob().getLocation());
        assertTrue(plugin().getGameManager().isWaveActive());
        // Test mode reports wave 10 and an active wave, yet runs no waves of its own.
        assertEquals(10, plugin().getGameManager().getWaveCount());
        String night = run("tick 2000");
        // After 2000 ticks the clock is held at 18000, which is night, and no clear message
        // appears.
        assertEquals(18000, world.getTime());
        assertFalse(night.contains("Wave Cleared"), night);
    }

    @Test
    void summonNeedsAGameAndAKnownType() {
        run("join Steve op");
        assertEquals("[Steve] The game must be running (or in test mode) to summon zombies!", run("Steve /zd summon tank").strip());
        startGame(false);
        run("tp Steve 3.5 64 2.5");
        // The tank spawns at Steve's location with 40 health and a scale of 1.5.
        assertEquals("[Steve] Summoned TANK zombie!", run("Steve /zd summon tank").strip());
        Zombie tank = zombies().get(0);
        assertEquals(player("Steve").getLocation(), tank.getLocation());
        assertEquals(40, tank.getHealth());
        assertEquals(1.5, tank.getAttribute(org.bukkit.attribute.Attribute.GENERIC_SCALE).getValue());
        assertEquals("[Steve] Usage: /zd summon <type>", run("Steve /zd summon").strip());
        assertEquals("[Steve] Invalid zombie type.", run("Steve /zd summon dragon").strip());
    }

    @Test
    void setwavePreparesTheChosenWave() {
        startGame(false);
        // Setting wave 7 puts the game into the preparation for that wave, with a 36-block border
        // and 138 seconds.
        assertEquals("[Steve] Game updated! Now preparing for Wave 7.", run("Steve /zd setwave 7").strip());
        assertEquals(36, world.getWorldBorder().getSize());
        assertEquals(138, plugin().getGameManager().getIntermissionSecondsLeft());
        // 2760 ticks are those 138 seconds, and eight more ticks let wave 7's 16 zombies spawn.
        assertTrue(run("tick 2760").contains("title: Wave 7"));
        run("tick 8");
        assertEquals(16, zombies().size());
        // A zero, a non-numeric or a missing argument each gets a message instead of a change.
        assertEquals("[Steve] Wave number must be 1 or higher.", run("Steve /zd setwave 0").strip());
        assertEquals("[Steve] Invalid number.", run("Steve /zd setwave abc").strip());
        assertEquals("[Steve] Invalid number.", run("Steve /zd setwave").strip());
    }

    @Test
    void nextwaveSkipsOnlyThePreparation() {
        run("join Steve op");
        // Before a game the command is refused. Afterwards it starts wave 1 at once, and it
        // refuses a second call while that wave runs.
        assertEquals("[Steve] Game hasn't started yet.", run("Steve /zd nextwave").strip());
        startGame(false);
        String skipped = run("Steve /zd nextwave");
        assertTrue(skipped.startsWith("[Steve] Skipping preparation phase!") && skipped.contains("title: Wave 1"), skipped);
        assertTrue(plugin().getGameManager().isWaveActive());
        assertEquals("[Steve] A wave is already active!", run("Steve /zd nextwave").strip());
    }
}
