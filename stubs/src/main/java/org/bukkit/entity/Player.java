// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.Scoreboard;

/** A connected player. Everything the player is shown is printed as [NAME] .... A dead player stays dead until respawn. */
public class Player extends HumanEntity implements CommandSender {
    private boolean op;
    private boolean online;
    private Entity spectatorTarget;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private int level;

    public Player(String name, Location location) {
        super(name, location);
        setType(EntityType.PLAYER);
        getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).setBaseValue(0.1);
    }

    @Override
    protected void show(String line) { Bukkit.getServer().print("[" + getName() + "] " + line); }

    /** A dead player keeps its place in the world but loses its effects. */
    @Override
    protected void afterDeath() {
        for (PotionEffect effect : getActivePotionEffects()) removePotionEffect(effect.getType());
    }

    /** Back to life at full health where the respawn event put it. */
    public void respawn(Location at) {
        dead = false;
        setHealth(getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        teleport(at);
    }

    public void setOp(boolean op) { this.op = op; }
    /**
     * Starts false until setOnline is called, unlike a player who is connected to a real server.
     */
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    /** An op holds every permission, others none. */
    public boolean hasPermission(String permission) { return op; }

    public void sendMessage(String message) { show(message); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { show("title: " + title + " / " + subtitle); }
    /**
     * Only the sound is shown, and the location, volume and pitch are ignored.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) { show("sound " + sound); }

    public void openMerchant(Merchant merchant, boolean force) {
        show("trades with " + merchant.getTitle());
        for (MerchantRecipe recipe : merchant.getRecipes()) {
            StringBuilder line = new StringBuilder("  " + describe(recipe.getResult()) + " for");
            for (ItemStack ingredient : recipe.getIngredients()) line.append(' ').append(describe(ingredient));
            show(line.toString());
        }
    }

    private static String describe(ItemStack item) {
        String text = item.getAmount() + " " + item.getType();
        if (item.getItemMeta() instanceof PotionMeta potion) {
            for (PotionEffect effect : potion.getCustomEffects()) text += " " + effect;
        }
        return text;
    }

    public Entity getSpectatorTarget() { return spectatorTarget; }
    public void setSpectatorTarget(Entity target) { this.spectatorTarget = target; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public int getLevel() { return level; }
    /**
     * A negative count can take the level below zero here, whereas the server keeps a player's
     * level at zero or above.
     */
    public void giveExpLevels(int levels) { level += levels; }
}
