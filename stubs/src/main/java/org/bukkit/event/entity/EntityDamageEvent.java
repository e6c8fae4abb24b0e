// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Fired before the damage is taken. The stand-in has no armour, so the final damage is the damage. */
public class EntityDamageEvent extends Event {
    public enum DamageCause { CUSTOM, ENTITY_ATTACK, PROJECTILE, FIRE, FIRE_TICK, LAVA, HOT_FLOOR }

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
    public double getFinalDamage() { return damage; }
}
