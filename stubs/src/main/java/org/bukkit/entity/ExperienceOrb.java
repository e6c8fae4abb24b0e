// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Location location) { super(location); }
}
