// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityTransformEvent extends Event {
    /**
     * Only DROWNED exists here, whereas Bukkit lists many transform reasons.
     */
    public enum TransformReason { DROWNED }

    private final Entity entity;
    private final TransformReason reason;

    public EntityTransformEvent(Entity entity, TransformReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public Entity getEntity() { return entity; }
    public TransformReason getTransformReason() { return reason; }
}
