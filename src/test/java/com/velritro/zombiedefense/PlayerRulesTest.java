/*
 * Checks what happens to players during a match: death and spectating, revival at dawn, joining
 * and quitting, class damage bonuses and which blocks an exploder may break. startWithAlex gives
 * two players with different classes, so one can die while the other plays on. The last test reads
 * the plugin's private set of player-placed blocks by reflection and follows it as blocks are
 * broken or blown up.
 */
package com.velritro.zombiedefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class PlayerRulesTest extends ConsoleTest {

    /**
     * Juggernauts carry slowness, so this tells whether class effects are on a player.
     */
    private boolean slowed(Player p) {
        return p.getActivePotionEffects().stream().anyMatch(e -> e.getType() == PotionEffectType.SLOWNESS);
    }

    /** Steve a Warrior and Alex a Juggernaut, in a game with classes on. */
    private void startWithAlex() {
        // Alex joins before the start, so the class menu opens for both players. Slot 11 is
        // Warrior and slot 12 is Juggernaut.
        run("join Alex op");
        startGame(true);
        run("click Steve 11 left", "click Alex 12 left");
    }

    @Test
    void theDeadSpectateTheCoreUntilTheWaveEnds() {
        startWithAlex();
        toNextWave();
        // A player who dies during a wave respawns at the core, and two ticks later becomes a
        // spectator fixed on it.
        run("kill Alex", "respawn Alex");
        Player alex = player("Alex");
        assertEquals(bob().getLocation(), alex.getLocation());
        assertTrue(run("tick 2").contains("[Alex] title: YOU DIED / Spectating the Villager..."));
        assertEquals(GameMode.SPECTATOR, alex.getGameMode());
        assertEquals(bob(), alex.getSpectatorTarget());

        String dawn = "";
        // Killing every zombie ends the wave, which revives Alex at the core with his Juggernaut
        // health and slowness.
        for (Zombie z : zombies()) dawn += run("kill " + z.getEntityId() + " by Steve");
        assertTrue(dawn.contains("[Alex] The sun rises and you have been reborn!"), dawn);
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
        assertEquals(bob().getLocation(), alex.getLocation());
        assertEquals(30, maxHealth(alex));
        assertTrue(slowed(alex));

        // Outside a wave a dead player stays in survival, and the slowness returns two ticks after
        // the respawn.
        run("kill Alex", "respawn Alex");
        assertEquals(bob().getLocation(), alex.getLocation());
        assertFalse(slowed(alex));
        run("tick 2");
        assertTrue(slowed(alex));
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
    }

    @Test
    void deadSpectatorsCannotSneakOrTeleportAndQuitInSurvival() {
        startWithAlex();
        toNextWave();
        // Living players sneak and teleport without any cancellation, so nothing is printed.
        assertEquals("", run("sneak Steve", "spectate Steve"));
        run("kill Alex", "respawn Alex", "tick 2");
        assertTrue(run("sneak Alex").contains("cancelled PlayerToggleSneakEvent"));
        assertTrue(run("spectate Alex").contains("cancelled PlayerTeleportEvent"));
        Player alex = player("Alex");
        run("quit Alex");
        // Leaving while spectating puts the player back in survival.
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
    }

    @Test
    void theCoreFallsWhenEveryPlayerIsDead() {
        startGame(false);
        toNextWave();
        // With Steve the only player, his death ends the game within five ticks.
        run("kill Steve");
        assertTrue(run("tick 5").contains("[broadcast] The villager died! GAME OVER."));
        assertFalse(plugin().getGameManager().isGameRunning());
    }

    @Test
    void aPlayerJoiningMidGameIsBroughtIn() {
        run("join Alex");
        // Without a running game, a joining player gets no menu.
        assertNull(player("Alex").getOpenInventory());
        run("quit Alex", "join Steve op", "tp Steve 6.5 64 6.5");
        startGame(true);
        String joined = run("join Alex");
        Player alex = player("Alex");
        // Joining mid-game opens the class menu, adds Alex to the core bar, moves him to the core
        // and makes him a Warrior.
        assertTrue(joined.contains("[Alex] opens Choose Your Class"), joined);
        assertTrue(plugin().getVillagerManager().getHealthBar().getPlayers().contains(alex));
        assertEquals(bob().getLocation(), alex.getLocation());
        assertEquals("WARRIOR", plugin().getPlayerManager().getPlayerClass(alex).name());
    }

    @Test
    void rangerArrowsDealDoubleDamage() {
        startWithAlex();
        plugin().getClassSelectionMenu().openMenu(player("Steve"));
        // Slot 15 makes Steve a Ranger.
        run("click Steve 15 left");
        toNextWave();
        Zombie target = zombies().get(0);
        // The zombie drops from 20 to 10 under Steve's doubled 5-point arrow, then to 5 from
        // Alex's normal one.
        run("shoot Steve " + target.getEntityId() + " 5");
        assertEquals(10, target.getHealth());
        run("shoot Alex " + target.getEntityId() + " 5");
        assertEquals(5, target.getHealth());
    }

    @Test
    void anExploderBreaksOnlyBlocksPlayersPlacedInAGame() {
        // The block at 0 64 1 is placed before the game and the one at 1 64 0 after test mode
        // starts, so only the second counts as placed during a game.
        run("join Steve op", "join Alex op", "place Steve 0 64 1 COBBLESTONE", "Steve /zd test", "place Steve 1 64 0 COBBLESTONE");
        // Alex dies and spectates, so the blast should spare him.
        run("kill Alex", "respawn Alex", "tick 2");
        run("Steve /zd summon exploder", "tick 5");
        assertTrue(zombies().isEmpty());
        // The blast takes 6 health from Steve and leaves Alex at 20.
        assertEquals(14, player("Steve").getHealth());
        assertEquals(20, player("Alex").getHealth());
        assertEquals(Material.AIR, world.getBlockAt(1, 64, 0).getType());
        assertEquals(Material.COBBLESTONE, world.getBlockAt(0, 64, 1).getType());
        // The bedrock under the core and the natural stone beside it stay.
        assertEquals(Material.BEDROCK, world.getBlockAt(0, 63, 0).getType());
        assertEquals(Material.STONE, world.getBlockAt(1, 63, 0).getType());
    }

    @Test
    void explodersAmongOtherZombiesAllDetonateOnTheSameRun() {
        run("join Steve op", "Steve /zd test");
        run("Steve /zd summon normal", "Steve /zd summon exploder", "Steve /zd summon normal", "Steve /zd summon exploder");
        // Two exploders detonating in the same tick must not print an exception.
        assertFalse(run("tick 1").contains("Exception"));
        assertEquals(2, zombies().size());
        // Both exploders are gone, and two blasts of 6 take Steve from 20 to 8.
        assertEquals(8, player("Steve").getHealth());
    }

    @Test
    @SuppressWarnings("unchecked")
    void brokenAndExplodedBlocksLeaveTheTrackedSet() throws Exception {
        // The set is private, so it is read by reflection, and the live object is kept and watched
        // as the game goes on.
        Field field = plugin().getPlayerManager().getClass().getDeclaredField("playerPlacedBlocks");
        field.setAccessible(true);
        Set<Location> tracked = (Set<Location>) field.get(plugin().getPlayerManager());
        startGame(false);
        run("place Steve 5 64 5 STONE", "place Steve 7 64 7 STONE", "place Steve 9 64 9 STONE");
        assertEquals(3, tracked.size());
        run("break Steve 5 64 5", "explode 7 64 7");
        // The broken block and the exploded block leave the set, and the third stays.
        assertEquals(Set.of(new Location(world, 9, 64, 9)), tracked);
    }
}
