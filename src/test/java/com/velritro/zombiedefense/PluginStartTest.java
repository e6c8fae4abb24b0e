/*
 * Checks plugin startup and shutdown and the command front end: config creation, reading the
 * config again after a restart, help and permissions, and tab completion.
 */
package com.velritro.zombiedefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameRule;
import org.junit.jupiter.api.Test;

class PluginStartTest extends ConsoleTest {

    @Test
    void enablesWithItsConfigAndStopsTheGameOnDisable() throws Exception {
        // run with no lines returns what the server printed while loading.
        assertTrue(run().contains("[ZombieDefense] ZombieDefense Enabled!"));
        Path config = folder.resolve("ZombieDefense/config.yml");
        assertTrue(Files.exists(config));
        assertTrue(run("join Steve op", "Steve /zd test").contains("Test Mode Started"));
        assertFalse(world.getGameRuleValue(GameRule.DO_MOB_SPAWNING));

        // Editing the file between stop and a new startServer shows the setting is read from disk,
        // and stopping also restores mob spawning.
        Files.writeString(config, Files.readString(config).replace("starting-zombies: 4", "starting-zombies: 9"));
        server.stop();
        assertTrue(world.getGameRuleValue(GameRule.DO_MOB_SPAWNING));

        startServer();
        String started = run("join Steve op", "Steve /zd start");
        assertTrue(started.contains("Starting Zombies | Current: 9"), started);
    }

    @Test
    void helpNeedsThePermissionAndBothLabelsReachTheCommand() {
        run("join Steve op", "join Alex");
        String help = run("Steve /zd");
        assertTrue(help.startsWith("[Steve] === Zombie Defense Commands ==="), help);
        // Help is seven lines, and the long label prints the same text.
        assertEquals(7, help.lines().count());
        assertEquals(help, run("Steve /zombiedefense"));
        assertEquals("[Alex] You don't have permission to use this.", run("Alex /zd").strip());
        assertEquals("[Steve] Unknown sub-command.", run("Steve /zd fly").strip());
    }

    @Test
    void tabCompletesSubCommandsAndZombieTypes() {
        run("join Steve op");
        // Completion keeps the listed order and filters by the typed prefix.
        assertEquals("[Steve] tab: start, stop, summon, setwave", run("tab Steve /zd s").strip());
        assertEquals("[Steve] tab: EXPLODER", run("tab Steve /zd summon ex").strip());
        assertEquals("[Steve] tab: start, stop, test, summon, setwave, nextwave", run("tab Steve /zd ").strip());
    }
}
