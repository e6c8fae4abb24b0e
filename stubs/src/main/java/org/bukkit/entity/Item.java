// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/** A dropped item lying on the ground. */
public class Item extends Entity {
    private ItemStack itemStack;

    public Item(Location location) { super(location); }

    public ItemStack getItemStack() { return itemStack; }
    public void setItemStack(ItemStack itemStack) { this.itemStack = itemStack; }
}
