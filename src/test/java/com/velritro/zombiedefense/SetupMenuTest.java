/*
 * Drives the setup menu, its advanced page and the class picker by slot clicks. It checks the
 * resulting settings, their bounds, the saved config and the player stats. Left and right clicks
 * raise and lower a value, and presets set several values at once. Both menu pages edit the
 * settings object the game later starts with. effects flattens a player's potion effects into text
 * such as SLOWNESS0 for direct comparison.
 */
package com.velritro.zombiedefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SetupMenuTest extends ConsoleTest {

    /**
     * Each effect becomes its type followed by its amplifier, joined by spaces.
     */
    private String effects(Player p) {
        StringBuilder s = new StringBuilder();
        for (PotionEffect e : p.getActivePotionEffects()) s.append(e.getType()).append(e.getAmplifier()).append(' ');
        return s.toString().strip();
    }

    @Test
    void configureGameChangesSettingsAndStartsWithThem() throws Exception {
        String menu = run("join Steve op", "Steve /zd start");
        assertTrue(menu.contains("[Steve] opens Configure Game"), menu);
        // Each entry is a slot number and the start of its item name, as the menu prints them.
        for (String slot : new String[] {"2: Preset: EASY", "4: Preset: INTERMEDIATE", "6: Preset: HARD", "10: Villager Mode",
                "11: Starting Zombies", "12: Zombies per Wave Increase", "13: Gear Drop Chance", "14: Day Time",
                "15: Anomalies", "16: Exploders", "22: ▶ START GAME", "26: Advanced Settings"}) {
            assertTrue(menu.contains("[Steve]   " + slot), slot);
        }
        // A left click raises starting zombies from 4 to 5. A right click on day time lowers it
        // from 120 to 110 seconds.
        String more = run("click Steve 11 left");
        assertTrue(more.contains("Starting Zombies | Current: 5") && more.contains("sound UI_BUTTON_CLICK"), more);
        assertTrue(run("click Steve 14 right").contains("Day Time | Current: 110s"));

        String started = run("click Steve 22 left");
        assertTrue(started.contains("[Steve] closes Configure Game") && started.contains("Game settings saved. Starting..."), started);
        // Starting writes the changed values into config.yml.
        String saved = Files.readString(folder.resolve("ZombieDefense/config.yml"));
        assertTrue(saved.contains("starting-zombies: 5") && saved.contains("day-time-seconds: 110"), saved);
        assertTrue(plugin().getGameManager().isGameRunning());
    }

    @Test
    void presetsBoundsAndFillerClicks() {
        run("join Steve op", "Steve /zd start");
        String easy = run("click Steve 2 left");
        // The easy preset sets all six values listed below and turns classes off.
        assertTrue(easy.contains("Easy Preset Applied! Classes Disabled."), easy);
        for (String value : new String[] {"Starting Zombies | Current: 2", "Wave Increase | Current: 1", "Drop Chance | Current: 25%",
                "Day Time | Current: 240s", "Anomalies | Current: DISABLED", "Exploders | Current: DISABLED"}) {
            assertTrue(easy.contains(value), value);
        }
        // From 2, two right clicks stop at 1 instead of going to 0.
        assertTrue(run("click Steve 11 right", "click Steve 11 right").contains("Starting Zombies | Current: 1"));
        // Starting from 25, these click counts overshoot, so the value must rest at its bound of
        // 100 and then at 0.
        for (int i = 0; i < 16; i++) run("click Steve 13 left");
        assertEquals(100, plugin().getGameSetupMenu().getSettings().gearDropChance);
        for (int i = 0; i < 21; i++) run("click Steve 13 right");
        assertEquals(0, plugin().getGameSetupMenu().getSettings().gearDropChance);
        // Thirty steps of 10 from 240 would pass zero, so day time stops at its floor of 10.
        for (int i = 0; i < 30; i++) run("click Steve 14 right");
        assertEquals(10, plugin().getGameSetupMenu().getSettings().dayTimeSeconds);
        // A slot with no setting only cancels the click.
        assertEquals("cancelled InventoryClickEvent", run("click Steve 0 left").strip());
    }

    @Test
    void advancedSettingsShareTheSettingsAndStartTheGame() {
        run("join Steve op", "Steve /zd start");
        assertTrue(run("click Steve 26 left").contains("[Steve] opens Advanced Settings"));
        // In Advanced Settings a left click on slot 11 raises core health from 200 to 250.
        assertTrue(run("click Steve 11 left").contains("Villager Core Health | Current: 250 HP"));
        assertTrue(run("click Steve 13 right").contains("Max Zombie Cap | Current: 90 max"));
        // Twenty-five rounds push core health to its top of 1000 and bring the zombie cap and the
        // time increase to their floors.
        for (int i = 0; i < 25; i++) run("click Steve 11 left", "click Steve 13 right", "click Steve 12 right");
        var settings = plugin().getGameSetupMenu().getSettings();
        assertEquals(1000, settings.villagerHealth);
        assertEquals(10, settings.maxZombies);
        assertEquals(0, settings.timeIncreasePerWave);
        for (int i = 0; i < 20; i++) run("click Steve 11 right");
        // Twenty right clicks bring core health down to its floor of 50.
        assertEquals(50, settings.villagerHealth);
        // Right clicks on these three slots turn classes, the border and mining off.
        run("click Steve 10 right", "click Steve 14 right", "click Steve 15 right");
        assertFalse(settings.useClasses || settings.borderEnabled || settings.miningEnabled);

        // Slot 18 returns to the main page, where starting zombies go from 4 to 5. The test then
        // goes back to the advanced page to start.
        String back = run("click Steve 18 left");
        assertTrue(back.contains("[Steve] opens Configure Game"), back);
        run("click Steve 11 left", "click Steve 26 left");
        String started = run("click Steve 22 left");
        assertTrue(started.contains("Advanced settings saved. Starting..."), started);
        // Both pages changed the same settings, so the game starts with 5 zombies and a 50-health
        // core.
        assertEquals(5, plugin().getGameManager().getMatchSettings().startingZombies);
        assertEquals(50, maxHealth(bob()));
    }

    @Test
    void classPickerSetsEachClassStats() {
        // With classes on, the picker opens at the start, and the player is a Warrior until he
        // chooses.
        String started = startGame(true);
        assertTrue(started.contains("[Steve] opens Choose Your Class"), started);
        Player steve = player("Steve");
        assertEquals("WARRIOR", plugin().getPlayerManager().getPlayerClass(steve).name());

        assertEquals("cancelled InventoryClickEvent", run("click Steve 0 left").strip());
        // Picking closes the menu and applies Juggernaut: 30 max health and slowness.
        String picked = run("click Steve 12 left");
        assertTrue(picked.contains("You selected the JUGGERNAUT class!") && picked.contains("closes Choose Your Class")
                && picked.contains("sound ENTITY_PLAYER_LEVELUP"), picked);
        assertNull(steve.getOpenInventory());
        assertEquals(30, maxHealth(steve));
        assertEquals("SLOWNESS0", effects(steve));

        // Each row is a slot, the max health it sets and the effects it leaves, where empty means
        // none.
        String[][] classes = {{"13", "14.0", "SPEED0 JUMP_BOOST0"}, {"14", "16.0", "WEAKNESS0 HASTE1 NIGHT_VISION0"},
                {"15", "14.0", ""}, {"11", "20.0", ""}};
        for (String[] c : classes) {
            // The picker is reopened for each pick, since choosing closes it. Health must also be
            // filled up to the new maximum.
            plugin().getClassSelectionMenu().openMenu(steve);
            run("click Steve " + c[0] + " left");
            assertEquals(Double.parseDouble(c[1]), maxHealth(steve), c[0]);
            assertEquals(Double.parseDouble(c[1]), steve.getHealth(), c[0]);
            assertEquals(c[2], effects(steve), c[0]);
        }
    }

    @Test
    void presetsAndClassesOffOpenNoClassMenu() {
        // Starting from the hard preset opens no class picker and applies no effects.
        run("join Steve op", "Steve /zd start", "click Steve 6 left");
        String started = run("click Steve 22 left");
        assertFalse(started.contains("Choose Your Class"), started);
        assertTrue(player("Steve").getActivePotionEffects().isEmpty());
    }

    @Test
    void milkIsBlockedOnlyWhileAGameRuns() {
        startGame(true);
        run("click Steve 12 left");
        // While a game runs, milk is cancelled and the class slowness stays.
        String drunk = run("drink Steve MILK_BUCKET");
        assertTrue(drunk.contains("Milk cannot cleanse your class traits!") && drunk.contains("cancelled"), drunk);
        assertTrue(player("Steve").getActivePotionEffects().stream().anyMatch(e -> e.getType() == PotionEffectType.SLOWNESS));

        run("Steve /zd stop");
        player("Steve").addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 100, 0));
        // After stop, drinking milk prints nothing and removes the speed effect like any other.
        assertEquals("", run("drink Steve MILK_BUCKET"));
        assertTrue(player("Steve").getActivePotionEffects().isEmpty());
    }
}
