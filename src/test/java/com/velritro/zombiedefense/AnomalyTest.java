/*
 * Exercises the underground anomaly by typing console lines with run and reading each result back
 * from the printed text. Setting wave 12 places an anomaly and broadcasts its coordinates, and
 * announced parses them to reach the block in the world. One test breaks the block before the next
 * wave and checks the reward. Another replays games until a rupture drains the core and ends the
 * game. The last switches anomalies off in the setup menu and expects none.
 */
package com.velritro.zombiedefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;

class AnomalyTest extends ConsoleTest {
    /**
     * Each group allows a minus sign, so announced can parse spots on the negative side of the
     * origin.
     */
    private static final Pattern PLACE = Pattern.compile("\\[broadcast] X: (-?\\d+), Y: (-?\\d+), Z: (-?\\d+)");
    /**
     * A rupture is expected to print exactly one of these five. Only the third contains "drained",
     * which is how the rupture test recognises a core drain.
     */
    private static final String[] PUNISHMENTS = {"(Poison)", "(Blindness)", "The anomaly drained the Villagers' health!",
            "(Weakness)", "(Nausea)"};

    /** The anomaly block that the output announces. */
    private Block announced(String output) {
        Matcher m = PLACE.matcher(output);
        // find scans the whole output, so the broadcast may sit among other lines. The first match
        // wins, and the output becomes the failure message.
        assertTrue(m.find(), output);
        return world.getBlockAt(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }

    @Test
    void anAnomalyBrokenInTimeIsRewarded() {
        // Slot 6 is the hard preset and slot 22 starts the game.
        run("join Steve op", "Steve /zd start", "click Steve 6 left", "click Steve 22 left");
        String placed = run("Steve /zd setwave 12");
        assertTrue(run("look").contains("bar Time Left: 142s"));
        assertTrue(placed.contains("[Steve] title: ⚠ ANOMALY DETECTED ⚠") && placed.contains("[Steve] sound ENTITY_WITHER_SPAWN"), placed);
        Block anomaly = announced(placed);
        assertEquals(Material.SPAWNER, anomaly.getType());
        assertTrue(Math.abs(anomaly.getX()) <= 23 && Math.abs(anomaly.getZ()) <= 23, placed);
        // Wave 12 plus 3 to 5 gives the accepted range of 15 to 17 for the next anomaly.
        int next = plugin().getAnomalyManager().nextAnomalyWave;
        assertTrue(next >= 15 && next <= 17, "next " + next);

        String broken = run("break Steve " + anomaly.getX() + " " + anomaly.getY() + " " + anomaly.getZ());
        assertTrue(broken.contains("[broadcast] The underground Anomaly was successfully destroyed!"), broken);
        // Destroying the block gives Steve five experience levels.
        assertEquals(5, player("Steve").getLevel());
        run("Steve /zd setwave 13");
        assertTrue(run("look").contains("bar Time Left: 84s"));
        String wave = run("Steve /zd nextwave");
        // The block is gone, so starting wave 13 must not report a rupture.
        assertTrue(wave.contains("title: Wave 13") && !wave.contains("ruptured"), wave);
    }

    @Test
    void anUnbrokenAnomalyRupturesAndCanEndTheGame() {
        // Alex stays online through every try while Steve quits and rejoins.
        run("join Alex op");
        boolean coreDrained = false;
        // The punishment a rupture picks varies, so games are replayed, up to 60 times, until the
        // drain turns up.
        for (int tries = 0; tries < 60 && !coreDrained; tries++) {
            Block anomaly = announced(startGame(false) + run("Steve /zd setwave 12"));
            // The core pool starts at 200, so 195 damage leaves 5 and the drain punishment can end
            // the game.
            run("hit Bob 195");
            String rupture = run("Steve /zd nextwave");
            assertTrue(rupture.contains("[broadcast] The Anomaly ruptured!"), rupture);
            assertEquals(Material.AIR, anomaly.getType());
            int hits = 0;
            for (String punishment : PUNISHMENTS) {
                // A punishment counts only when the output also holds a line addressed to Steve.
                if (rupture.contains("[Steve] ") && rupture.contains(punishment)) hits++;
            }
            assertEquals(1, hits, rupture);
            coreDrained = rupture.contains("drained");
            if (coreDrained) {
                assertTrue(rupture.contains("[broadcast] The villager died! GAME OVER."), rupture);
                assertFalse(plugin().getGameManager().isGameRunning());
                assertFalse(rupture.contains("title: Wave"), rupture);
                assertTrue(zombies().isEmpty());
            } else {
                assertTrue(rupture.contains("title: Wave 12"), rupture);
                // Stopping and quitting lets the next startGame join Steve again and open a fresh
                // setup menu.
                run("Steve /zd stop", "quit Steve");
            }
        }
        assertTrue(coreDrained);
    }

    @Test
    void noAnomalyWhenAnomaliesAreOff() {
        // A right click on slot 15 turns anomalies off, and in Advanced Settings a right click on
        // slot 10 turns classes off before the start.
        run("join Steve op", "Steve /zd start", "click Steve 15 right", "click Steve 26 left", "click Steve 10 right", "click Steve 22 left");
        assertFalse(run("Steve /zd setwave 12").contains("ANOMALY"));
        assertFalse(plugin().getAnomalyManager().hasActiveAnomaly());
    }
}
