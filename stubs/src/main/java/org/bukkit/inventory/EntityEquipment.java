// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** What a mob wears and holds, with the chance that each piece drops on death. */
public class EntityEquipment {
    private ItemStack helmet, chestplate, leggings, boots, mainHand;
    /**
     * These chances are only stored here and nothing reads them, while in Bukkit each one sets how
     * likely that piece is to drop when the mob dies.
     */
    private float helmetDropChance, chestplateDropChance, leggingsDropChance, bootsDropChance, mainHandDropChance;

    public ItemStack getHelmet() { return helmet; }
    public void setHelmet(ItemStack item) { helmet = item; }
    public void setHelmetDropChance(float chance) { helmetDropChance = chance; }
    public ItemStack getChestplate() { return chestplate; }
    public void setChestplate(ItemStack item) { chestplate = item; }
    public void setChestplateDropChance(float chance) { chestplateDropChance = chance; }
    public ItemStack getLeggings() { return leggings; }
    public void setLeggings(ItemStack item) { leggings = item; }
    public void setLeggingsDropChance(float chance) { leggingsDropChance = chance; }
    public ItemStack getBoots() { return boots; }
    public void setBoots(ItemStack item) { boots = item; }
    public void setBootsDropChance(float chance) { bootsDropChance = chance; }
    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public void setItemInMainHandDropChance(float chance) { mainHandDropChance = chance; }

    /** The pieces worn and held, helmet first. */
    public List<ItemStack> getPieces() {
        List<ItemStack> pieces = new ArrayList<>();
        // Bukkit's EntityEquipment has no such method; this one skips empty slots.
        for (ItemStack item : new ItemStack[] {helmet, chestplate, leggings, boots, mainHand}) if (item != null) pieces.add(item);
        return pieces;
    }
}
