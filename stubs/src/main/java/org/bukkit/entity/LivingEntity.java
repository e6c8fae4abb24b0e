// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** An entity with health, attributes, potion effects and equipment. */
public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20;
    protected boolean dead;
    private Player killer;
    private boolean ai = true;
    private boolean collidable = true;
    private boolean removeWhenFarAway = true;

    public LivingEntity(Location location) { super(location); }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Creates the attribute with its default value for any kind of entity here, whereas Bukkit
        // returns null for an attribute the entity does not have.
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(a.getDefaultValue()));
    }

    @Override
    protected double scale() { return getAttribute(Attribute.GENERIC_SCALE).getValue(); }

    /** Never above the current maximum, which may have been lowered since it was set. */
    public double getHealth() { return Math.min(health, getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()); }

    /** Reaching 0 kills the entity once and fires EntityDeathEvent. */
    public void setHealth(double health) {
        double max = getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max + ", but was " + health);
        this.health = health;
        if (health == 0 && !dead) {
            dead = true;
            Bukkit.getServer().getPluginManager().callEvent(new EntityDeathEvent(this));
            afterDeath();
        }
    }

    /** A dead mob leaves the world. */
    protected void afterDeath() { remove(); }

    @Override
    public boolean isDead() { return dead || super.isDead(); }

    public void damage(double amount) { damage(amount, EntityDamageEvent.DamageCause.CUSTOM, null); }

    /** Fires the damage event and, unless it is cancelled, takes its final damage from the health. */
    public void damage(double amount, EntityDamageEvent.DamageCause cause, Entity damager) {
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(this, cause, amount)
                : new EntityDamageByEntityEvent(damager, this, cause, amount);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled() || isDead()) return;
        if (damager instanceof Player p) killer = p;
        if (damager instanceof AbstractArrow arrow && arrow.getShooter() instanceof Player p) killer = p;
        setHealth(Math.max(0, getHealth() - event.getFinalDamage()));
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public EntityEquipment getEquipment() { return equipment; }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    /**
     * These three flags are only stored, and nothing here reads them, whereas in Bukkit they
     * change how the mob moves, collides and despawns.
     */
    public void setAI(boolean ai) { this.ai = ai; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }
    public void setRemoveWhenFarAway(boolean remove) { this.removeWhenFarAway = remove; }

    /** Only a client draws the animation. */
    public void playHurtAnimation(float yaw) {}
}
