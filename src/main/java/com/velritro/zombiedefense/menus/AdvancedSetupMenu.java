/*
 * Shows a 27-slot menu of advanced match options and writes clicks on it into the MatchSettings
 * object held by the game setup menu, so both menus edit one shared instance. openMenu creates a
 * fresh inventory and fills it through updateInventory, which redraws every slot from the current
 * settings. onInventoryClick recognises the menu by its view title, cancels the click, changes one
 * setting by raw slot and redraws in place; the back and start buttons leave the menu instead.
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

public class AdvancedSetupMenu implements Listener {

    private final ZombieDefensePlugin plugin;
    /**
     * Clicks are matched against this exact string, colour codes included, so it must stay
     * identical to the title given to createInventory.
     */
    private final String menuTitle = ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Advanced Settings";

    public AdvancedSetupMenu(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
    }

    public void openMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, menuTitle);
        updateInventory(inv);
        player.openInventory(inv);
    }

    private void updateInventory(Inventory inv) {
        // Fetched on every redraw rather than kept in a field, so changes made in the standard
        // menu, including presets, show up here.
        MatchSettings settings = plugin.getGameSetupMenu().getSettings();

        ItemStack filler = createGuiItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // The filler panes are not air, so clicks on them get past the air check in
        // onInventoryClick and then match no case.
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        inv.setItem(10, createToggleItem(Material.SHIELD, "Use Player Classes", settings.useClasses));
        inv.setItem(11, createGuiItem(Material.TOTEM_OF_UNDYING, ChatColor.GREEN + "Villager Core Health", "Current: " + (int)settings.villagerHealth + " HP", "", "Left-Click: +50 HP", "Right-Click: -50 HP"));

        inv.setItem(12, createGuiItem(Material.CLOCK, ChatColor.YELLOW + "Intermission Increase", "Current: +" + settings.timeIncreasePerWave + "s per wave", "", "Left-Click: +1s", "Right-Click: -1s"));
        inv.setItem(13, createGuiItem(Material.ZOMBIE_HEAD, ChatColor.DARK_GREEN + "Max Zombie Cap", "Current: " + settings.maxZombies + " max", "Hard limit per wave.", "", "Left-Click: +10", "Right-Click: -10"));

        inv.setItem(14, createToggleItem(Material.COMPASS, "World Border", settings.borderEnabled));
        inv.setItem(15, createToggleItem(Material.IRON_PICKAXE, "Mining Zombies", settings.miningEnabled));

        // Navigation
        inv.setItem(18, createGuiItem(Material.ARROW, ChatColor.RED + "" + ChatColor.BOLD + "◀ BACK", "Return to standard settings."));
        inv.setItem(22, createGuiItem(Material.EMERALD_BLOCK, ChatColor.GREEN + "" + ChatColor.BOLD + "▶ START GAME", "Click to save settings and begin!"));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory below are left uncancelled; for the top inventory,
        // raw slots 0 to 26 equal the positions set in updateInventory.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;
        if (!event.getView().getTitle().equals(menuTitle)) return;

        // Cancelled before anything else, so no item, filler included, can be taken from or placed
        // into the menu.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player p = (Player) event.getWhoClicked();
        boolean isLeft = event.isLeftClick();
        boolean isRight = event.isRightClick();
        int slot = event.getRawSlot();
        MatchSettings settings = plugin.getGameSetupMenu().getSettings();

        switch (slot) {
            case 10 -> { // Player Classes
                // With if/else if, a click that is neither left nor right, such as a middle click,
                // leaves the toggle unchanged, though the slot is still redrawn below.
                if (isLeft) settings.useClasses = true;
                else if (isRight) settings.useClasses = false;
            }
            case 11 -> { // Villager Health
                // Steps of 50 inside 50 to 1000: from 950 a left click gives 1000 and further left
                // clicks do nothing; from 100 a right click gives 50, the floor.
                if (isLeft && settings.villagerHealth < 1000) settings.villagerHealth += 50;
                if (isRight && settings.villagerHealth > 50) settings.villagerHealth -= 50;
            }
            case 12 -> { // Time Increase
                if (isLeft) settings.timeIncreasePerWave++;
                if (isRight && settings.timeIncreasePerWave > 0) settings.timeIncreasePerWave--;
            }
            case 13 -> { // Max Zombies
                // Steps of 10: 490 goes to 500, where left clicks stop; right clicks stop at 10.
                if (isLeft && settings.maxZombies < 500) settings.maxZombies += 10;
                if (isRight && settings.maxZombies > 10) settings.maxZombies -= 10;
            }
            case 14 -> { // World Border
                if (isLeft) settings.borderEnabled = true;
                else if (isRight) settings.borderEnabled = false;
            }
            case 15 -> { // Mining Zombies
                if (isLeft) settings.miningEnabled = true;
                else if (isRight) settings.miningEnabled = false;
            }
            case 18 -> { // Back Button
                // The return skips the redraw below, because the view now shows the standard
                // menu's new inventory.
                plugin.getGameSetupMenu().openMenu(p);
                return;
            }
            case 22 -> { // Start Game Button
                // The menu is closed, the shared settings are saved to the config, and only then
                // is the game started at the clicking player's location with those same settings.
                p.closeInventory();
                settings.saveToConfig(plugin);
                plugin.getGameManager().startGame(p.getLocation(), settings);
                p.sendMessage(ChatColor.GREEN + "Advanced settings saved. Starting...");
                return;
            }
        }

        // Only the setting slots get a redraw and a sound; filler clicks reach here with nothing
        // changed and are skipped.
        if (slot >= 10 && slot <= 15) {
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
        // With no lore lines, as for the filler, no lore is set and the item shows only its name.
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
