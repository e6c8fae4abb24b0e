// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.meta.ItemMeta;

/** An inventory open on a player's screen, above the player's own inventory. */
public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    public InventoryView(HumanEntity player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Inventory getBottomInventory() { return bottom; }
    public String getTitle() { return top.getTitle(); }

    /** Each top slot whose item has a name other than blank: "slot: name | lore | ...". */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null || meta.getDisplayName() == null || ChatColor.stripColor(meta.getDisplayName()).isBlank()) continue;
            StringBuilder line = new StringBuilder(i + ": " + meta.getDisplayName());
            for (String lore : meta.getLore()) {
                if (!ChatColor.stripColor(lore).isBlank()) line.append(" | ").append(lore);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
