// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

/** An amount of one material with its meta. */
public class ItemStack {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    /** A copy: a PotionMeta for potions, a Damageable for items with durability. */
    public ItemMeta getItemMeta() {
        if (meta != null) return meta.clone();
        if (type == Material.POTION || type == Material.SPLASH_POTION) return new PotionMeta();
        return type.getMaxDurability() > 0 ? new Damageable() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }
}
