// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/** A bar shown at the top of its players' screens. */
public class BossBar {
    /**
     * Drop chances are only stored here and nothing reads them, whereas Bukkit uses them to decide
     * what a mob drops when it dies.
     */
    private String title;
    private BarColor color;
    private final BarStyle style;
    private double progress = 1.0;
    private final List<Player> players = new ArrayList<>();

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public BarColor getColor() { return color; }
    public void setColor(BarColor color) { this.color = color; }
    public double getProgress() { return progress; }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        this.progress = progress;
    }

    public List<Player> getPlayers() { return new ArrayList<>(players); }
    /**
     * Only records the player in the list here, whereas Bukkit also shows the bar on that player's
     * screen.
     */
    public void addPlayer(Player player) { if (!players.contains(player)) players.add(player); }
    public void removeAll() { players.clear(); }
}
