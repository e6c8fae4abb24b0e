// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class AbstractArrow extends Entity {
    private Entity shooter;

    public AbstractArrow(Location location) { super(location); }

    public Entity getShooter() { return shooter; }
    public void setShooter(Entity shooter) { this.shooter = shooter; }
}
