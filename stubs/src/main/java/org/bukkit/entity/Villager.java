// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;

public class Villager extends LivingEntity {
    public enum Profession { CLERIC, LIBRARIAN, TOOLSMITH }

    private Profession profession;

    public Villager(Location location) {
        super(location);
        getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.5);
    }

    public void setProfession(Profession profession) { this.profession = profession; }
}
