// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A player-like entity: a game mode, its own inventory and the inventory open on its screen. */
public class HumanEntity extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() { return name; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    /** The inventory open on screen, or null. */
    public InventoryView getOpenInventory() { return openView; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top, inventory);
        show("opens " + top.getTitle());
        for (String slot : openView.describe()) show("  " + slot);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        show("closes " + openView.getTitle());
        openView = null;
    }

    /** Prints what this entity is shown. */
    protected void show(String line) {}
}
