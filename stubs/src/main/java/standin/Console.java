// Stand-in for the Minecraft server's console: not the real server. It starts the stand-in server
// with the plugin loaded, turns each typed line into the server's action and stops the server at
// the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.EntityTransformEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class Console {
    private final Server server;
    private final World world;

    public Console(Server server) {
        this.server = server;
        this.world = server.getWorld();
    }

    /** Starts the server with its folder at the first argument (default target/server). */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.loadPlugin(new File(args.length > 0 ? args[0] : "target/server", "plugins"));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) console.handle(line);
        server.stop();
    }

    /** Runs one typed line; a line that can't be run prints why. */
    public void handle(String line) {
        String[] w = line.strip().split("\\s+");
        if (w[0].isEmpty()) return;
        try {
            if (w.length > 1 && w[1].startsWith("/")) {
                CommandSender sender = w[0].equals("console") ? server.getConsoleSender() : player(w[0]);
                server.dispatchCommand(sender, line.substring(line.indexOf('/') + 1));
                return;
            }
            switch (w[0]) {
                case "join" -> {
                    Player p = new Player(w[1], world.getSpawnLocation());
                    p.setOp(w.length > 2 && w[2].equals("op"));
                    server.join(p);
                }
                case "quit" -> server.quit(player(w[1]));
                case "tab" -> server.print("[" + w[1] + "] tab: " + String.join(", ",
                        server.tabComplete(player(w[1]), line.substring(line.indexOf('/') + 1))));
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]), w[3].equals("right"));
                case "tick" -> {
                    // Ticks pass only when this line asks for them; a game server advances about
                    // twenty ticks each second by itself.
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) server.getScheduler().tick();
                }
                case "tp" -> entity(w[1]).teleport(location(w, 2));
                case "place" -> {
                    Block block = location(w, 2).getBlock();
                    Material old = block.getType();
                    block.setType(Material.valueOf(w[5].toUpperCase()));
                    if (fire(new BlockPlaceEvent(block, player(w[1])))) block.setType(old);
                }
                case "break" -> {
                    Block block = location(w, 2).getBlock();
                    if (!fire(new BlockBreakEvent(block, player(w[1])))) block.breakNaturally();
                }
                case "explode" -> explode(location(w, 1));
                case "hit" -> {
                    int by = Arrays.asList(w).indexOf("by");
                    DamageCause cause = w.length > 3 && by != 3 ? DamageCause.valueOf(w[3].toUpperCase())
                            : by > 0 ? DamageCause.ENTITY_ATTACK : DamageCause.CUSTOM;
                    living(w[1]).damage(Double.parseDouble(w[2]), cause, by > 0 ? entity(w[by + 1]) : null);
                }
                case "shoot" -> {
                    Player shooter = player(w[1]);
                    AbstractArrow arrow = world.spawn(shooter.getLocation().add(0, 1.5, 0), AbstractArrow.class);
                    arrow.setShooter(shooter);
                    // The arrow never flies: the damage lands at once and the arrow is removed,
                    // where in the game a shot arrow travels and may miss.
                    living(w[2]).damage(Double.parseDouble(w[3]), DamageCause.PROJECTILE, arrow);
                    arrow.remove();
                }
                case "heal" -> {
                    LivingEntity e = living(w[1]);
                    double amount = Double.parseDouble(w[2]);
                    if (!fire(new EntityRegainHealthEvent(e, amount))) {
                        e.setHealth(Math.min(e.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(), e.getHealth() + amount));
                    }
                }
                case "kill" -> {
                    LivingEntity e = living(w[1]);
                    if (w.length > 3) e.setKiller(player(w[3]));
                    e.setHealth(0);
                }
                case "respawn" -> {
                    Player p = player(w[1]);
                    PlayerRespawnEvent event = new PlayerRespawnEvent(p, world.getSpawnLocation());
                    fire(event);
                    p.respawn(event.getRespawnLocation());
                }
                case "sneak" -> fire(new PlayerToggleSneakEvent(player(w[1])));
                case "spectate" -> fire(new PlayerTeleportEvent(player(w[1]), PlayerTeleportEvent.TeleportCause.SPECTATE));
                case "drink" -> {
                    Player p = player(w[1]);
                    Material drink = Material.valueOf(w[2].toUpperCase());
                    // Only milk changes anything here, clearing every effect; a drunk potion gives
                    // no effects, unlike the game, where drinking it applies them.
                    if (!fire(new PlayerItemConsumeEvent(p, new ItemStack(drink))) && drink == Material.MILK_BUCKET) {
                        for (PotionEffect effect : p.getActivePotionEffects()) p.removePotionEffect(effect.getType());
                    }
                }
                case "interact" -> fire(new PlayerInteractEntityEvent(player(w[1]), entity(w[2]), EquipmentSlot.HAND));
                case "spawn" -> {
                    LivingEntity e = (LivingEntity) world.spawnEntity(location(w, 2), EntityType.valueOf(w[1].toUpperCase()));
                    if (fire(new CreatureSpawnEvent(e, CreatureSpawnEvent.SpawnReason.NATURAL))) e.remove();
                    else server.print("spawned #" + e.getEntityId());
                }
                case "drown" -> {
                    Entity e = entity(w[1]);
                    if (!fire(new EntityTransformEvent(e, EntityTransformEvent.TransformReason.DROWNED))) {
                        e.remove();
                        server.print("drowned #" + world.spawnEntity(e.getLocation(), EntityType.DROWNED).getEntityId());
                    }
                }
                case "look" -> look();
                default -> server.print("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            server.print("Can't run '" + line.strip() + "': " + e.getMessage());
        }
    }

    /** Fires the event at the plugin; true when it was cancelled. */
    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private void click(Player p, int slot, boolean right) {
        InventoryView view = p.getOpenInventory();
        if (view == null) throw new IllegalArgumentException(p.getName() + " has no inventory open");
        List<String> before = view.describe();
        // No item moves here whether or not the event is cancelled; in the game an uncancelled
        // click picks up or places items.
        fire(new InventoryClickEvent(view, slot, right));
        // A menu redrawn in place is shown again.
        List<String> after = view.describe();
        if (p.getOpenInventory() == view && !after.equals(before)) {
            server.print("[" + p.getName() + "] redraws " + view.getTitle());
            for (String line : after) server.print("[" + p.getName() + "]   " + line);
        }
    }

    /** Every non-air block within 1 of the centre. */
    private void explode(Location c) {
        List<Block> blocks = new ArrayList<>();
        for (int x = -1; x <= 1; x++) for (int y = -1; y <= 1; y++) for (int z = -1; z <= 1; z++) {
            Block b = world.getBlockAt(c.getBlockX() + x, c.getBlockY() + y, c.getBlockZ() + z);
            if (b.getType() != Material.AIR) blocks.add(b);
        }
        EntityExplodeEvent event = new EntityExplodeEvent(blocks);
        // Every non-air block in the 3 by 3 by 3 cube is offered and, unless cancelled, set to air
        // without drops; in the game the blocks taken depend on the explosion's power and each
        // block's blast resistance, and some of them drop items.
        if (!fire(event)) for (Block b : event.blockList()) b.setType(Material.AIR);
    }

    private void look() {
        WorldBorder border = world.getWorldBorder();
        server.print(String.format("time %d, doMobSpawning %s, border %.1f at %.1f %.1f damage %.1f", world.getTime(),
                world.getGameRuleValue(GameRule.DO_MOB_SPAWNING), border.getSize(), border.getCenter().getX(),
                border.getCenter().getZ(), border.getDamageAmount()));
        for (Entity e : world.getEntities()) server.print(describe(e));
        for (BossBar bar : server.getBossBars()) {
            if (bar.getPlayers().isEmpty()) continue;
            server.print(String.format("bar %s %.2f %s", bar.getTitle(), bar.getProgress(), bar.getColor()));
        }
        List<Scoreboard> shown = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            Objective sidebar = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
            if (sidebar == null || shown.contains(p.getScoreboard())) continue;
            shown.add(p.getScoreboard());
            StringBuilder line = new StringBuilder("sidebar " + sidebar.getDisplayName());
            sidebar.getScores().forEach((entry, score) -> line.append(", ").append(entry).append(' ').append(score.getScore()));
            server.print(line.toString());
        }
    }

    private static String describe(Entity e) {
        StringBuilder s = new StringBuilder("#" + e.getEntityId() + " " + e.getType());
        if (e instanceof Player p) s.append(' ').append(p.getName());
        if (e.getCustomName() != null) s.append(' ').append(ChatColor.stripColor(e.getCustomName()));
        s.append(" at ").append(e.getLocation());
        if (e instanceof Item item) s.append(' ').append(item.getItemStack().getAmount()).append(' ').append(item.getItemStack().getType());
        if (e instanceof LivingEntity l) {
            s.append(String.format(" health %.1f/%.1f", l.getHealth(), l.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
            double scale = l.getAttribute(Attribute.GENERIC_SCALE).getValue();
            if (scale != 1) s.append(" scale ").append(scale);
            if (!l.getActivePotionEffects().isEmpty()) s.append(" effects ").append(l.getActivePotionEffects());
            if (l.isDead()) s.append(" dead");
            for (ItemStack piece : l.getEquipment().getPieces()) s.append(' ').append(piece.getType());
        }
        if (e.isGlowing()) s.append(" glowing");
        if (e instanceof Zombie z && !z.isAdult()) s.append(" baby");
        if (e instanceof Monster m && m.getTarget() != null) s.append(" target #").append(m.getTarget().getEntityId());
        if (e instanceof Player p) {
            s.append(' ').append(p.getGameMode()).append(" level ").append(p.getLevel());
            if (p.getGameMode() == GameMode.SPECTATOR && p.getSpectatorTarget() != null) s.append(" watching #").append(p.getSpectatorTarget().getEntityId());
        }
        return s.toString();
    }

    private Location location(String[] w, int from) {
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException("No player " + name + " online");
        return p;
    }

    private LivingEntity living(String id) {
        if (entity(id) instanceof LivingEntity l) return l;
        throw new IllegalArgumentException(id + " is not a living entity");
    }

    /** By id from look, a player's name, or a custom name. */
    private Entity entity(String id) {
        for (Entity e : world.getEntities()) {
            if (String.valueOf(e.getEntityId()).equals(id) || e instanceof Player p && p.getName().equals(id)
                    || id.equals(ChatColor.stripColor(e.getCustomName()))) return e;
        }
        throw new IllegalArgumentException("No entity " + id);
    }
}
