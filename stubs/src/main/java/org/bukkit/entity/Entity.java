// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/** Anything in the world. The stand-in has no physics: entities move only when teleported. */
public class Entity {
    private int id;
    private final UUID uniqueId = UUID.randomUUID();
    private EntityType type;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);
    private boolean removed;
    private boolean glowing;
    private String customName;
    private boolean customNameVisible;

    public Entity(Location location) { this.location = location; }

    /**
     * Stays 0 until setEntityId is called, whereas Bukkit gives each entity its own id.
     */
    public int getEntityId() { return id; }
    public void setEntityId(int id) { this.id = id; }
    public EntityType getType() { return type; }
    public void setType(EntityType type) { this.type = type; }
    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isDead() { return removed; }
    public boolean isValid() { return !isDead(); }

    /**
     * Always succeeds here, even for a removed entity, whereas Bukkit's teleport can return false,
     * for instance for a dead entity.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    public void remove() {
        removed = true;
        getWorld().removeEntity(this);
    }

    /** 0.6 wide and 1.95 high around the feet, times the scale. */
    public BoundingBox getBoundingBox() {
        double half = 0.3 * scale();
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + 1.95 * scale(), location.getZ() + half);
    }

    protected double scale() { return 1; }

    /** Standing on a solid block. */
    public boolean isOnGround() { return location.clone().subtract(0, 0.05, 0).getBlock().getType().isSolid(); }
    public boolean isInWater() { return location.getBlock().getType() == Material.WATER; }
}
