// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(Location location) {
        super(location);
        getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.23);
    }

    public boolean isAdult() { return !baby; }
    public void setBaby() { baby = true; }
    public void setAdult() { baby = false; }
}
