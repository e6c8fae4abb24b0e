// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** A block position in a world; its type is read from and written to the world. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public boolean isPassable() { return !getType().isSolid(); }

    /** Particles take the block's look; here that is its material. */
    public Material getBlockData() { return getType(); }

    /** Turns the block to air and drops it as an item. */
    public boolean breakNaturally() {
        Material old = getType();
        if (old == Material.AIR) return false;
        setType(Material.AIR);
        world.spawn(getLocation().add(0.5, 0.5, 0.5), Item.class).setItemStack(new ItemStack(old));
        return true;
    }
}
