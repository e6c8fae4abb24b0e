/*
 * Checks the core's shared health pool, its boss bar and the villager shops. Damage and healing
 * events on a core villager are cancelled and applied to one pool instead. The bar shows that pool
 * as a fraction and a colour one tick later, and each core villager checked shows the pool's
 * value. Shops gain trades as the wave number rises, and in the third villager mode extra
 * villagers arrive with their own shops.
 */
package com.velritro.zombiedefense;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Villager;
import org.junit.jupiter.api.Test;

class VillagerCoreTest extends ConsoleTest {

    private BossBar bar() { return plugin().getVillagerManager().getHealthBar(); }

    /**
     * Finds a villager by its custom name without colours, and fails the test if none has it.
     */
    private Villager villager(String name) {
        for (Entity e : world.getEntities()) {
            if (e instanceof Villager v && name.equals(ChatColor.stripColor(v.getCustomName()))) return v;
        }
        throw new AssertionError("no " + name);
    }

    @Test
    void damageAndHealingGoThroughOneSharedPool() {
        startGame(false);
        // The event is cancelled and the 50 comes off the 200 pool, so progress is 0.75. The bar
        // updates after a tick.
        assertTrue(run("hit Bob 50").contains("cancelled EntityDamageEvent"));
        run("tick 1");
        assertEquals(0.75, bar().getProgress());
        assertEquals(BarColor.GREEN, bar().getColor());
        assertEquals(150, bob().getHealth());

        // 40 more leaves 110, shown yellow, and 60 more leaves 50, shown red.
        run("hit Bob 40", "tick 1");
        assertEquals(BarColor.YELLOW, bar().getColor());
        run("hit Bob 60", "tick 1");
        assertEquals(BarColor.RED, bar().getColor());
        // Healing is cancelled too and added to the pool, so 50 plus 30 makes 80.
        assertTrue(run("heal Bob 30").contains("cancelled EntityRegainHealthEvent"));
        assertEquals(80, bob().getHealth());
        // Healing past the top stops at 200, which is a full bar.
        run("heal Bob 500", "tick 1");
        assertEquals(200, bob().getHealth());
        assertEquals(1.0, bar().getProgress());

        // Taking the last 200 empties the pool and ends the game.
        assertTrue(run("hit Bob 200").contains("[broadcast] The Core was overrun! GAME OVER."));
        assertFalse(plugin().getGameManager().isGameRunning());
    }

    @Test
    void advancedSettingsChooseThePoolSize() {
        // Slot 11 in Advanced Settings raises the pool to 250 and slot 10 turns classes off. Half
        // of it, 125, gives a half bar.
        run("join Steve op", "Steve /zd start", "click Steve 26 left", "click Steve 11 left", "click Steve 10 right", "click Steve 22 left");
        assertEquals(250, maxHealth(bob()));
        run("hit Bob 125", "tick 1");
        assertEquals(0.5, bar().getProgress());
    }

    @Test
    void bobsShopGrowsWithTheWaves() {
        startGame(false);
        String shop = run("interact Steve Bob");
        assertTrue(shop.contains("[Steve] trades with Bob's Survival Gear") && shop.contains("cancelled PlayerInteractEntityEvent"), shop);
        // At wave 1 Bob offers a single trade.
        assertEquals(1, shop.lines().filter(l -> l.contains(" for ")).count());
        assertTrue(shop.contains("[Steve]   4 POTATO for 1 ROTTEN_FLESH"));

        String[][] steps = {{"1", "1 OAK_LOG for 12 COBBLESTONE"}, {"3", "2 BREAD for 1"}, {"5", "1 BOW for 12"},
                {"5", "8 ARROW for 1"}, {"7", "2 MAGMA_BLOCK for 16"}, {"8", "2 COBWEB for 20"},
                {"10", "1 SPLASH_POTION INSTANT_HEALTH 2 for 64 COBBLED_DEEPSLATE"}, {"10", "2 RAW_COPPER for 4"},
                {"15", "1 GOLDEN_APPLE for 48"}, {"20", "4 SPECTRAL_ARROW for 2"}, {"20", "1 BOOK for 8"}};
        // Each trade must be missing while preparing its wave and present from the next wave on.
        for (String[] step : steps) {
            int wave = Integer.parseInt(step[0]);
            assertFalse(run("Steve /zd setwave " + wave, "interact Steve Bob").contains(step[1]), step[1]);
            assertTrue(run("Steve /zd setwave " + (wave + 1), "interact Steve Bob").contains(step[1]), step[1]);
        }
    }

    @Test
    void dougAndEdwardArriveInVillagerModeThree() {
        // Slot 10 on the main page changes the villager mode, and then classes are turned off and
        // the game started.
        run("join Steve op", "Steve /zd start", "click Steve 10 left", "click Steve 26 left", "click Steve 10 right", "click Steve 22 left");
        String doug = run("Steve /zd setwave 11");
        assertTrue(doug.contains("[broadcast] Doug the Blacksmith has arrived! Protect him for raw ores and heavy materials!"), doug);
        // Doug stands between 13 and 21 blocks out from the centre of block 0,0.
        double distance = Math.hypot(villager("Doug").getLocation().getX() - 0.5, villager("Doug").getLocation().getZ() - 0.5);
        assertTrue(distance >= 13 && distance <= 21, "distance " + distance);
        String shop = run("interact Steve " + villager("Doug").getEntityId());
        assertTrue(shop.contains("trades with Doug's Materials") && shop.contains("2 RAW_COPPER for 4 ROTTEN_FLESH"), shop);
        // With Doug present, Bob's shop lacks the copper trade that Doug now offers.
        assertFalse(run("interact Steve Bob").contains("RAW_COPPER"));

        assertTrue(run("Steve /zd setwave 21").contains("[broadcast] Edward the Mystic has arrived!"));
        String magic = run("interact Steve " + villager("Edward").getEntityId());
        assertTrue(magic.contains("trades with Edward's Enchantments") && magic.contains("1 BOOK for")
                && magic.contains("1 LAPIS_LAZULI for 4 REDSTONE") && magic.contains("1 OBSIDIAN for 32"), magic);

        // Hitting Doug drains the shared pool, so Bob and Edward both drop to 150.
        run("hit Doug 50");
        assertEquals(150, bob().getHealth());
        assertEquals(150, villager("Edward").getHealth());
    }
}
