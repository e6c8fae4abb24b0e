// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

/** The spawnable kinds of entity and the class that stands for each. */
public enum EntityType {
    PLAYER(Player.class), VILLAGER(Villager.class), ZOMBIE(Zombie.class), DROWNED(Zombie.class), ITEM(Item.class),
    EXPERIENCE_ORB(ExperienceOrb.class), ARROW(AbstractArrow.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
}
