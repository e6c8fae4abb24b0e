/*
 * Drives the zombie plugin through console lines in the stub server and checks zombie behaviour:
 * target choice, block digging and its speed, moving stuck zombies, glowing, kill scores and boss
 * bars, blocked spawns and drowning, and heat damage by wave. Each test builds its scene with run
 * lines, advances time with tick lines, then reads blocks, entities, boss bars or the scoreboard.
 */
package com.velritro.zombiedefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Zombie;
import org.junit.jupiter.api.Test;

class ZombieAiTest extends ConsoleTest {

    /** Test mode with Steve at the spawn point, then the zombies summoned there in order. */
    private void summon(String... types) {
        run("join Steve op", "Steve /zd test");
        for (String type : types) run("Steve /zd summon " + type);
    }

    private Material block(int x, int y, int z) { return world.getBlockAt(x, y, z).getType(); }

    private BossBar bossBar() {
        // The title is compared with its colour codes stripped, so a coloured title still matches;
        // orElseThrow fails the test when the server lists no such bar.
        return server.getBossBars().stream().filter(b -> ChatColor.stripColor(b.getTitle()).equals("Zombie Boss")).findFirst().orElseThrow();
    }

    @Test
    void zombiesChaseTheNearestPlayerWhoIsCloserThanTheCore() {
        summon("normal");
        Zombie zombie = zombies().get(0);
        // The zombie at x 20.5 and Steve at x 17.5 are 3 blocks apart, so Steve must be the
        // target; at x -10.5 he is 31 blocks away and the target must switch to bob().
        run("tp " + zombie.getEntityId() + " 20.5 64 0.5", "tp Steve 17.5 64 0.5", "tick 20");
        assertEquals(player("Steve"), zombie.getTarget());
        run("tp Steve -10.5 64 0.5", "tick 20");
        assertEquals(bob(), zombie.getTarget());
    }

    @Test
    void aZombieDigsThroughTheBlockInFrontOfIt() {
        summon("normal");
        // Stone still standing after 175 ticks and gone one tick later pins a lone normal zombie's
        // dig time at exactly 176 ticks.
        run("tp " + zombies().get(0).getEntityId() + " 10.5 64 0.5", "place Steve 9 64 0 STONE", "tick 175");
        assertEquals(Material.STONE, block(9, 64, 0));
        run("tick 1");
        assertEquals(Material.AIR, block(9, 64, 0));
    }

    @Test
    void minersBossesAndSeveralZombiesDigFaster() {
        // Each case gives the summon types and the last tick at which the stone still stands, so
        // the stone breaks at tick 41 for a miner, 56 for a boss and 86 for two normal zombies
        // together, against 176 for one.
        String[][] cases = {{"miner", "40"}, {"boss", "55"}, {"normal normal", "85"}};
        for (String[] c : cases) {
            summon(c[0].split(" "));
            for (Zombie z : zombies()) run("tp " + z.getEntityId() + " 10.5 64 0.5");
            run("place Steve 9 64 0 STONE", "tick " + c[1]);
            assertEquals(Material.STONE, block(9, 64, 0), c[0]);
            run("tick 1");
            assertEquals(Material.AIR, block(9, 64, 0), c[0]);
            // Ends each case so that the next one can join Steve and enter test mode again.
            run("Steve /zd stop", "quit Steve");
        }
    }

    @Test
    void bedrockAndMiningTurnedOffStopTheDigging() {
        summon("miner");
        // 200 ticks is far beyond a miner's 41-tick break time for stone, so the bedrock still
        // standing means it is not dug.
        run("tp " + zombies().get(0).getEntityId() + " 10.5 64 0.5", "place Steve 9 64 0 BEDROCK", "tick 200");
        assertEquals(Material.BEDROCK, block(9, 64, 0));
        run("Steve /zd stop", "Steve /zd start", "click Steve 26 left", "click Steve 10 right", "click Steve 15 right", "click Steve 22 left");
        toNextWave();
        run("Steve /zd summon miner");
        // The miner is picked by standing at Steve's location, because after toNextWave other
        // zombies may also be in the list.
        Zombie miner = zombies().stream().filter(z -> z.getLocation().equals(player("Steve").getLocation())).findFirst().orElseThrow();
        // With the settings clicked in this game, stone must survive the same 200 ticks.
        run("tp " + miner.getEntityId() + " 10.5 64 0.5", "place Steve 9 64 0 STONE", "tick 200");
        assertEquals(Material.STONE, block(9, 64, 0));
    }

    @Test
    void aStuckZombieIsTeleportedIntoTheSpawnRing() {
        summon("normal");
        Zombie zombie = zombies().get(0);
        Location stuck = new Location(world, 4.5, 64, 0.5);
        // At x 4.5 the zombie is 4 blocks from the spawn centre at x 0.5, z 0.5; it must stay put
        // for 150 ticks, then 100 more ticks must move it to between 8 and 15 blocks from the
        // centre, measured across x and z only.
        run("tp " + zombie.getEntityId() + " 4.5 64 0.5", "tick 150");
        // The expected location has yaw and pitch 0, and Location.equals compares those as well.
        assertEquals(stuck, zombie.getLocation());
        run("tick 100");
        double distance = Math.hypot(zombie.getLocation().getX() - 0.5, zombie.getLocation().getZ() - 0.5);
        assertTrue(distance >= 8 && distance <= 15, "distance " + distance);
    }

    @Test
    void zombiesGlowOnlyUnderground() {
        summon("normal");
        Zombie zombie = zombies().get(0);
        // y 50 lies inside the stub's stone floor, which reaches y 63, while y 64 is on the
        // surface.
        run("tp " + zombie.getEntityId() + " 5.5 50 0.5", "tick 5");
        assertTrue(zombie.isGlowing());
        run("tp " + zombie.getEntityId() + " 5.5 64 0.5", "tick 5");
        assertFalse(zombie.isGlowing());
    }

    @Test
    void deathsScoreRemoveBossBarsAndDoNotClearTestMode() {
        summon("boss", "normal");
        Zombie boss = zombies().get(0);
        // Steve is the only player, so the boss bar has exactly one viewer until the boss dies.
        assertEquals(1, bossBar().getPlayers().size());
        run("kill " + boss.getEntityId() + " by Steve");
        assertTrue(bossBar().getPlayers().isEmpty());
        // With the boss dead, get(0) is taken to be the remaining normal zombie; run returns the
        // printed output, which must not announce a cleared wave, and each of the two kills
        // counts.
        String last = run("kill " + zombies().get(0).getEntityId() + " by Steve", "tick 20");
        assertFalse(last.contains("Wave Cleared"), last);
        assertEquals(2, plugin().getGameManager().getKillObjective().getScore("Steve").getScore());
    }

    @Test
    void naturalSpawnsAndDrowningAreBlockedInAGame() {
        run("join Steve op");
        assertTrue(run("spawn ZOMBIE 5 64 5 natural").contains("spawned #"));
        startGame(false);
        // The same natural spawn that went through before the game is cancelled once the game has
        // started.
        assertTrue(run("spawn ZOMBIE 5 64 5 natural").contains("cancelled CreatureSpawnEvent"));
        toNextWave();
        // The console spawn sits at x 5, so any other zombie is taken as a wave zombie; only its
        // drowning is cancelled.
        Zombie waveZombie = zombies().stream().filter(z -> z.getLocation().getX() != 5).findFirst().orElseThrow();
        assertTrue(run("drown " + waveZombie.getEntityId()).contains("cancelled EntityTransformEvent"));
        Zombie outsider = zombies().stream().filter(z -> z.getLocation().getX() == 5).findFirst().orElseThrow();
        assertTrue(run("drown " + outsider.getEntityId()).contains("drowned #"));
    }

    @Test
    void lateWaveZombiesResistHeat() {
        startGame(false);
        // Each case holds the wave, the damage cause and the expected loss from a 10-point hit:
        // fire does 10 up to wave 19, fire, fire tick, lava and hot floor do 5 from wave 20,
        // custom damage stays at 10, and fire does 2.5 at wave 30.
        String[][] cases = {{"19", "FIRE", "10"}, {"20", "FIRE", "5"}, {"20", "FIRE_TICK", "5"}, {"20", "LAVA", "5"},
                {"20", "HOT_FLOOR", "5"}, {"20", "CUSTOM", "10"}, {"30", "FIRE", "2.5"}};
        for (String[] c : cases) {
            run("Steve /zd setwave " + c[0]);
            toNextWave();
            run("tick 20");
            // At least 20 health means the 10-point hit cannot kill the zombie, so the whole loss
            // is measured.
            Zombie z = zombies().stream().filter(e -> e.getHealth() >= 20).findFirst().orElseThrow();
            double before = z.getHealth();
            run("hit " + z.getEntityId() + " 10 " + c[1]);
            assertEquals(Double.parseDouble(c[2]), before - z.getHealth(), c[0] + " " + c[1]);
        }
    }

    @Test
    void theBossBarFollowsTheBossHealth() {
        startGame(false);
        run("Steve /zd setwave 5");
        toNextWave();
        // A 50-point hit leaving the bar at 0.5 matches a boss whose maximum health is 100; the
        // bar is read one tick after the hit.
        run("hit " + zombies().get(0).getEntityId() + " 50", "tick 1");
        assertEquals(0.5, bossBar().getProgress());
    }
}
