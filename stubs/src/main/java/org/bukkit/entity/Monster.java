// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends LivingEntity {
    private LivingEntity target;

    public Monster(Location location) { super(location); }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
