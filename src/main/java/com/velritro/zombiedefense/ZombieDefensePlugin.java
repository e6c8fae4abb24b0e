/*
 * Bootstraps the plugin: on enable it writes the default config if none exists, builds each
 * manager and menu with a reference back to the plugin, and registers every one of them except the
 * game manager as a Bukkit event listener. It then wires the zombiedefense command to a single
 * handler for both execution and tab completion. The getters are how the components reach one
 * another through the plugin, and on disable the game manager is asked to stop the game.
 */
package com.velritro.zombiedefense;

import com.velritro.zombiedefense.commands.ZdCommand;
import com.velritro.zombiedefense.managers.AnomalyManager;
import com.velritro.zombiedefense.managers.GameManager;
import com.velritro.zombiedefense.managers.PlayerManager;
import com.velritro.zombiedefense.managers.VillagerManager;
import com.velritro.zombiedefense.managers.ZombieManager;
import com.velritro.zombiedefense.menus.AdvancedSetupMenu;
import com.velritro.zombiedefense.menus.ClassSelectionMenu;
import com.velritro.zombiedefense.menus.GameSetupMenu;

import org.bukkit.plugin.java.JavaPlugin;

public class ZombieDefensePlugin extends JavaPlugin {

    private GameManager gameManager;
    private VillagerManager villagerManager;
    private ZombieManager zombieManager;
    private PlayerManager playerManager;
    private AnomalyManager anomalyManager;
    private GameSetupMenu gameSetupMenu;
    private ClassSelectionMenu classSelectionMenu;
    private AdvancedSetupMenu advancedSetupMenu;

    @Override
    public void onEnable() {
        // This runs first so the config file is in place before any component below is built.
        saveDefaultConfig();
        // Each component receives the plugin itself, and any getter called during construction
        // returns null for components assigned on later lines, so this order matters if a
        // constructor looks up another component.
        playerManager = new PlayerManager(this);
        villagerManager = new VillagerManager(this);
        zombieManager = new ZombieManager(this);
        gameManager = new GameManager(this);
        anomalyManager = new AnomalyManager(this);
        gameSetupMenu = new GameSetupMenu(this);
        classSelectionMenu = new ClassSelectionMenu(this);
        advancedSetupMenu = new AdvancedSetupMenu(this);

        getServer().getPluginManager().registerEvents(playerManager, this);
        getServer().getPluginManager().registerEvents(villagerManager, this);
        getServer().getPluginManager().registerEvents(zombieManager, this);
        getServer().getPluginManager().registerEvents(anomalyManager, this);
        getServer().getPluginManager().registerEvents(gameSetupMenu, this);
        getServer().getPluginManager().registerEvents(classSelectionMenu, this);
        getServer().getPluginManager().registerEvents(advancedSetupMenu, this);

        // The command name must be declared in plugin.yml; one handler object serves both roles so
        // execution and completion share the same subcommand set.
        ZdCommand commandHandler = new ZdCommand(this);
        getCommand("zombiedefense").setExecutor(commandHandler);
        getCommand("zombiedefense").setTabCompleter(commandHandler);

        getLogger().info("ZombieDefense Enabled!");
    }

    public GameSetupMenu getGameSetupMenu() { return gameSetupMenu; }
    public AdvancedSetupMenu getAdvancedSetupMenu() { return advancedSetupMenu; }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows an enable that failed before the game
        // manager was assigned.
        if (gameManager != null) {
            gameManager.stopGame();
        }
    }

    public GameManager getGameManager() { return gameManager; }
    public VillagerManager getVillagerManager() { return villagerManager; }
    public ZombieManager getZombieManager() { return zombieManager; }
    public PlayerManager getPlayerManager() { return playerManager; }
    public AnomalyManager getAnomalyManager() { return anomalyManager; }
    public ClassSelectionMenu getClassSelectionMenu() { return classSelectionMenu; }
}
