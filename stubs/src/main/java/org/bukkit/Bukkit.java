// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.Merchant;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** Static access to the one running stand-in server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server running) { server = running; }
    public static Server getServer() { return server; }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager() { return server.getScoreboardManager(); }
    public static void broadcastMessage(String message) { server.print("[broadcast] " + message); }

    /**
     * Unlike Bukkit, where only keyed boss bars are listed by the server, every bar made here
     * joins the server's list, which is where the tests look it up.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        server.getBossBars().add(bar);
        return bar;
    }

    public static Merchant createMerchant(String title) { return new Merchant(title); }

    /** The holder is ignored: menus pass null. */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
