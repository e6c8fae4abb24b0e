/*
 * Shows a 27-slot class picker and passes the chosen PlayerClass to the plugin's player manager.
 * openMenu covers every slot with a black pane and places one item for each class in slots 11 to
 * 15. onInventoryClick recognises the menu by its view title, cancels the click and maps the raw
 * slot to a class. A pick sends a message, closes the menu and plays a level-up sound; any other
 * slot does nothing.
 */
package com.velritro.zombiedefense.menus;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.PlayerClass;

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

public class ClassSelectionMenu implements Listener {

    private final ZombieDefensePlugin plugin;
    /**
     * Compared with the view title on each click, so it must stay identical to the title passed to
     * createInventory.
     */
    private final String menuTitle = ChatColor.DARK_RED + "" + ChatColor.BOLD + "Choose Your Class";

    public ClassSelectionMenu(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
    }

    public void openMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, menuTitle);

        // The lore on the class items below is only text; in this class, the one effect of a pick
        // is the setPlayerClass call.
        ItemStack filler = createGuiItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, filler);
        }

        // Warrior
        inv.setItem(11, createGuiItem(Material.IRON_SWORD, ChatColor.GRAY + "" + ChatColor.BOLD + "Warrior",
                "Normal stats.", "10 Hearts", "No special abilities."));

        // Juggernaut
        inv.setItem(12, createGuiItem(Material.DIAMOND_CHESTPLATE, ChatColor.BLUE + "" + ChatColor.BOLD + "Juggernaut",
                "The ultimate frontline tank.", "15 Hearts", "Permanent Slowness I"));

        // Scout
        inv.setItem(13, createGuiItem(Material.FEATHER, ChatColor.YELLOW + "" + ChatColor.BOLD + "Scout",
                "Fast, agile, and fragile.", "7 Hearts", "Permanent Speed I", "Permanent Jump Boost I"));

        // Miner
        inv.setItem(14, createGuiItem(Material.GOLDEN_PICKAXE, ChatColor.GOLD + "" + ChatColor.BOLD + "Miner",
                "Underground specialist.", "8 Hearts", "Permanent Haste II", "Permanent Night Vision", "Permanent Weakness I"));

        // Ranger
        inv.setItem(15, createGuiItem(Material.BOW, ChatColor.GREEN + "" + ChatColor.BOLD + "Ranger",
                "Deadly from a distance.", "7 Hearts", "Deals double damage with Bows."));

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory pass through uncancelled; only the top inventory is
        // handled, and its raw slots equal the positions filled in openMenu.
        if (event.getClickedInventory() == null || event.getClickedInventory() != event.getView().getTopInventory()) return;
        if (!event.getView().getTitle().equals(menuTitle)) return;

        // Cancelled first, so no pane or class item can be taken out of the menu.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player p = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();

        // These cases must match where openMenu places each class item; moving an item without
        // changing its case here would assign the wrong class.
        switch (slot) {
            case 11 -> {
                plugin.getPlayerManager().setPlayerClass(p, PlayerClass.WARRIOR);
                p.sendMessage(ChatColor.GRAY + "You selected the WARRIOR class!");
            }
            case 12 -> {
                plugin.getPlayerManager().setPlayerClass(p, PlayerClass.JUGGERNAUT);
                p.sendMessage(ChatColor.BLUE + "You selected the JUGGERNAUT class!");
            }
            case 13 -> {
                plugin.getPlayerManager().setPlayerClass(p, PlayerClass.SCOUT);
                p.sendMessage(ChatColor.YELLOW + "You selected the SCOUT class!");
            }
            case 14 -> {
                plugin.getPlayerManager().setPlayerClass(p, PlayerClass.MINER);
                p.sendMessage(ChatColor.GOLD + "You selected the MINER class!");
            }
            case 15 -> {
                plugin.getPlayerManager().setPlayerClass(p, PlayerClass.RANGER);
                p.sendMessage(ChatColor.GREEN + "You selected the RANGER class!");
            }
            // Filler slots return before the close and sound, so the menu stays open and no class
            // is set.
            default -> { return; }
        }

        // Reached only after a class was set, so the menu closes once for each successful pick.
        p.closeInventory();
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
    }

    private ItemStack createGuiItem(final Material material, final String name, final String... loreLines) {
        final ItemStack item = new ItemStack(material);
        final ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(name);
        if (loreLines.length > 0) {
            final List<String> lore = new ArrayList<>();
            for (String line : loreLines) {
                // Lore here is white, unlike the grey used by the setup menus.
                lore.add(ChatColor.WHITE + line);
            }
            meta.setLore(lore);
        }

        item.setItemMeta(meta);
        return item;
    }
}
