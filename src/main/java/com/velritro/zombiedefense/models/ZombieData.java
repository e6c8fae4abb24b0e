/*
 * Mutable state for one zombie: its variant, last location with a stuck-tick count, mining
 * progress on a target block, and a jump cooldown counter.
 */
package com.velritro.zombiedefense.models;

import org.bukkit.Location;
import org.bukkit.block.Block;

public class ZombieData {
    public ZombieClass type;
    public Location lastLoc;
    public int stuckTicks = 0;
    public Block miningBlock = null;
    public int miningProgress = 0;
    public int jumpCooldownTicks = 0;

    public ZombieData(ZombieClass type, Location spawnLoc) {
        this.type = type;
        this.lastLoc = spawnLoc;
    }
}
