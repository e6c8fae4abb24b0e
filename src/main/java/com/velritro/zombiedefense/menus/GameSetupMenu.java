/*
 * Owns the match settings and shows the 27-slot standard setup menu that edits them through
 * presets, number steppers and toggles. The constructor creates a single MatchSettings and loads
 * it from the plugin config. getSettings returns that same instance, which the advanced menu also
 * edits, and either menu saves it and passes it to the game manager on start. onInventoryClick
 * recognises the menu by its view title, cancels the click, changes settings by raw slot and
 * redraws the open inventory through updateInventory, which rebuilds every slot from the current
 * values.
 */
package com.velritro.zombiedefense.menus;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.MatchSettings;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GameSetupMenu implements Listener {

    private final ZombieDefensePlugin plugin;
    /**
     * The reference is never replaced and only its fields change, so a game started from either
     * menu uses whatever both menus last set.
     */
    private final MatchSettings settings;
    private final String menuTitle = ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Configure Game";

    public GameSetupMenu(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
        this.settings = new MatchSettings();
        // Read from the config only here; the menus' edits go back to the config only through
        // saveToConfig when a game starts.
        this.settings.loadFromConfig(plugin.getConfig());
    }

    public MatchSettings getSettings() {
        return settings;
    }

    public void openMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, menuTitle);
        updateInventory(inv);
        player.openInventory(inv);
    }

    private void updateInventory(Inventory inv) {
        ItemStack filler = createGuiItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // All 27 slots are redrawn on each call, so a redraw after a click shows every changed
        // value, including those a preset sets.
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // --- DIFFICULTY PRESETS ---
        inv.setItem(2, createGuiItem(Material.LIME_DYE, ChatColor.GREEN + "" + ChatColor.BOLD + "Preset: EASY", "Click to apply easy, beginner-friendly settings."));
        inv.setItem(4, createGuiItem(Material.ORANGE_DYE, ChatColor.GOLD + "" + ChatColor.BOLD + "Preset: INTERMEDIATE", "Click to apply the standard, balanced survival experience."));
        inv.setItem(6, createGuiItem(Material.RED_DYE, ChatColor.RED + "" + ChatColor.BOLD + "Preset: HARD", "Click to apply unforgiving, hardcore settings."));

        // --- NUMBERS ---
        inv.setItem(10, createGuiItem(Material.VILLAGER_SPAWN_EGG, ChatColor.YELLOW + "Villager Mode",
                "Current: " + settings.villagerMode + (settings.villagerMode == 1 ? " (Bob Only)" : " (All 3)"),
                "", "Left-Click: Set to 3", "Right-Click: Set to 1"));

        inv.setItem(11, createGuiItem(Material.ZOMBIE_HEAD, ChatColor.GREEN + "Starting Zombies",
                "Current: " + settings.startingZombies,
                "", "Left-Click: +1", "Right-Click: -1"));

        inv.setItem(12, createGuiItem(Material.REDSTONE, ChatColor.RED + "Zombies per Wave Increase",
                "Current: " + settings.zombiesPerWaveIncrease,
                "", "Left-Click: +1", "Right-Click: -1"));

        // The stepper in onInventoryClick keeps any value that starts between 0 and 100 inside
        // that range: 95 goes to 100 and stops there, and 3 cannot go lower.
        inv.setItem(13, createGuiItem(Material.DIAMOND_SWORD, ChatColor.AQUA + "Gear Drop Chance",
                "Current: " + settings.gearDropChance + "%",
                "", "Left-Click: +5%", "Right-Click: -5%"));

        inv.setItem(14, createGuiItem(Material.CLOCK, ChatColor.GOLD + "Day Time",
                "Current: " + settings.dayTimeSeconds + "s",
                "", "Left-Click: +10s", "Right-Click: -10s"));

        // --- TOGGLES ---
        inv.setItem(15, createToggleItem(Material.SPAWNER, "Anomalies", settings.anomaliesEnabled));
        inv.setItem(16, createToggleItem(Material.CREEPER_HEAD, "Exploders", settings.explodersEnabled));

        // --- NAVIGATION ---
        inv.setItem(22, createGuiItem(Material.EMERALD_BLOCK, ChatColor.GREEN + "" + ChatColor.BOLD + "▶ START GAME", "Click to save settings and begin!"));
        inv.setItem(26, createGuiItem(Material.REPEATER, ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Advanced Settings ⚙", "Click to configure advanced rules", "like Classes, Limits, and Borders."));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory are left uncancelled; top-inventory raw slots equal
        // the positions used in updateInventory.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;
        if (!event.getView().getTitle().equals(menuTitle)) return;

        // Cancelled first, so no menu item can be taken or replaced.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player p = (Player) event.getWhoClicked();
        boolean isLeft = event.isLeftClick();
        boolean isRight = event.isRightClick();
        int slot = event.getRawSlot();

        switch (slot) {
            // PRESETS
            case 2 -> { // EASY
                // Every preset overwrites both the standard fields and the advanced ones, so
                // earlier advanced edits are lost, and every preset turns classes off.
                settings.villagerMode = 1;
                settings.startingZombies = 2;
                settings.zombiesPerWaveIncrease = 1;
                settings.gearDropChance = 25;
                settings.dayTimeSeconds = 240;
                settings.anomaliesEnabled = false;
                settings.explodersEnabled = false;

                // Reset Advanced
                settings.borderEnabled = false;
                settings.miningEnabled = false;
                settings.useClasses = false;
                // These are the same fields AdvancedSetupMenu edits; it reads them on each redraw,
                // so opening it after a preset shows these values.
                settings.villagerHealth = 300;
                settings.timeIncreasePerWave = 5;
                settings.maxZombies = 50;

                p.sendMessage(ChatColor.GREEN + "Easy Preset Applied! Classes Disabled.");
            }
            case 4 -> { // INTERMEDIATE
                settings.villagerMode = 3;
                settings.startingZombies = 4;
                settings.zombiesPerWaveIncrease = 2;
                settings.gearDropChance = 10;
                settings.dayTimeSeconds = 120;
                settings.anomaliesEnabled = false;
                settings.explodersEnabled = true;

                // Reset Advanced
                settings.borderEnabled = true;
                settings.miningEnabled = true;
                settings.useClasses = false;
                settings.villagerHealth = 200;
                settings.timeIncreasePerWave = 3;
                settings.maxZombies = 100;

                p.sendMessage(ChatColor.GOLD + "Intermediate Preset Applied! Classes Disabled.");
            }
            case 6 -> { // HARD
                settings.villagerMode = 3;
                settings.startingZombies = 6;
                settings.zombiesPerWaveIncrease = 3;
                settings.gearDropChance = 5;
                settings.dayTimeSeconds = 60;
                settings.anomaliesEnabled = true;
                settings.explodersEnabled = true;

                // Reset Advanced
                settings.borderEnabled = true;
                settings.miningEnabled = true;
                settings.useClasses = false;
                settings.villagerHealth = 150;
                settings.timeIncreasePerWave = 2;
                settings.maxZombies = 200;

                p.sendMessage(ChatColor.RED + "Hard Preset Applied! Classes Disabled.");
            }

            // NUMBERS
            case 10 -> { if (isLeft) settings.villagerMode = 3; if (isRight) settings.villagerMode = 1; }
            // Right clicks stop at 1 starting zombie; left clicks have no cap.
            case 11 -> { if (isLeft) settings.startingZombies++; if (isRight && settings.startingZombies > 1) settings.startingZombies--; }
            // Right clicks stop at 0; left clicks have no cap.
            case 12 -> { if (isLeft) settings.zombiesPerWaveIncrease++; if (isRight && settings.zombiesPerWaveIncrease > 0) settings.zombiesPerWaveIncrease--; }
            // From 95 a left click gives 100, then left clicks stop; from 5 a right click gives 0,
            // then right clicks stop.
            case 13 -> { if (isLeft && settings.gearDropChance <= 95) settings.gearDropChance += 5; if (isRight && settings.gearDropChance >= 5) settings.gearDropChance -= 5; }
            // Right clicks stop at 10 seconds: 20 goes to 10 and no lower; left clicks have no
            // cap.
            case 14 -> { if (isLeft) settings.dayTimeSeconds += 10; if (isRight && settings.dayTimeSeconds > 10) settings.dayTimeSeconds -= 10; }

            // TOGGLES
            case 15 -> { if (isLeft) settings.anomaliesEnabled = true; if (isRight) settings.anomaliesEnabled = false; }
            case 16 -> { if (isLeft) settings.explodersEnabled = true; if (isRight) settings.explodersEnabled = false; }

            case 22 -> { // Start Game Button
                // The menu is closed, the shared settings are saved, and then the game starts at
                // the clicking player's location.
                p.closeInventory();
                settings.saveToConfig(plugin);
                plugin.getGameManager().startGame(p.getLocation(), settings);
                p.sendMessage(ChatColor.GREEN + "Game settings saved. Starting...");
                return;
            }
            case 26 -> { // Advanced MenuButton
                // The return skips the redraw below, because the view now shows the advanced menu.
                plugin.getAdvancedSetupMenu().openMenu(p);
                return;
            }
        }

        // Refresh the UI if they clicked a toggle or button
        if ((slot >= 10 && slot <= 16) || slot == 2 || slot == 4 || slot == 6) {
            // Slots 22 and 26 returned above, and filler slots outside the tested range fall
            // through unchanged with no redraw or sound.
            updateInventory(event.getInventory());
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
        }
    }

    private ItemStack createToggleItem(Material mat, String name, boolean isEnabled) {
        String status = isEnabled ? "ENABLED" : "DISABLED";
        ChatColor color = isEnabled ? ChatColor.GREEN : ChatColor.RED;

        return createGuiItem(mat, color + name, "Current: " + status, "",
                "Left-Click: Enable", "Right-Click: Disable");
    }

    private ItemStack createGuiItem(final Material material, final String name, final String... loreLines) {
        final ItemStack item = new ItemStack(material);
        final ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(name);
        if (loreLines.length > 0) {
            final List<String> lore = new ArrayList<>();
            for (String line : loreLines) {
                lore.add(ChatColor.GRAY + line);
            }
            meta.setLore(lore);
        }

        item.setItemMeta(meta);
        return item;
    }
}
