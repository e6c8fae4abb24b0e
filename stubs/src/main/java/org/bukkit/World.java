// Stand-in for the server's Bukkit API: not the real server. A flat world: bedrock at the lowest
// level, stone up to y 63 and air above, with every block a player or the plugin sets kept in a map.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class World {
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder(this);
    private long time;
    private int nextEntityId = 1;

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public WorldBorder getWorldBorder() { return border; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.getOrDefault(rule, rule.getDefaultValue()); }
    public <T> void setGameRule(GameRule<T> rule, T value) { rules.put(rule, value); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /** Used by Block: a set block, else the flat floor. */
    public Material getType(int x, int y, int z) {
        Material set = blocks.get(List.of(x, y, z));
        if (set != null) return set;
        if (y == getMinHeight()) return Material.BEDROCK;
        return y > getMinHeight() && y <= 63 ? Material.STONE : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) { blocks.put(List.of(x, y, z), type); }

    /** The top non-air block of the column. */
    public int getHighestBlockYAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > getMinHeight() && getType(x, y, z) == Material.AIR) y--;
        return y;
    }

    public Block getHighestBlockAt(int x, int z) { return getBlockAt(x, getHighestBlockYAt(x, z), z); }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) players.add(p);
        return players;
    }

    /** Entities whose location lies in the box reaching dx, dy and dz each way from the centre. */
    public List<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - c.getX()) <= dx && Math.abs(l.getY() - c.getY()) <= dy && Math.abs(l.getZ() - c.getZ()) <= dz) near.add(e);
        }
        return near;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() == type) return type.cast(spawnEntity(location, t));
        }
        throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
    }

    public Entity spawnEntity(Location location, EntityType type) {
        try {
            Entity e = type.getEntityClass().getConstructor(Location.class).newInstance(location.clone());
            e.setType(type);
            return addEntity(e);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot spawn " + type, ex);
        }
    }

    /** Gives the entity its id and puts it in the world. */
    public <T extends Entity> T addEntity(T entity) {
        entity.setEntityId(nextEntityId++);
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public void spawnParticle(Particle particle, Location location, int count, Object... options) {}

    public void playSound(Location location, Sound sound, float volume, float pitch) {}
}
