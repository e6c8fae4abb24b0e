/*
 * Handles the zombiedefense command for admins: it checks the admin permission, then dispatches on
 * the first argument to open the setup menu, stop the game, start test mode, summon a chosen
 * zombie class at the sender, jump to a wave, or skip the preparation phase. Each action is
 * delegated to the plugin's game manager, zombie manager or setup menu rather than handled here.
 * Tab completion suggests subcommand names for the first word and zombie class names for the
 * second word after summon. Every path of onCommand returns true, so Bukkit never prints the usage
 * text from plugin.yml.
 */
package com.velritro.zombiedefense.commands;

import com.velritro.zombiedefense.ZombieDefensePlugin;
import com.velritro.zombiedefense.models.ZombieClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ZdCommand implements CommandExecutor, TabCompleter {
    private final ZombieDefensePlugin plugin;

    public ZdCommand(ZombieDefensePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission gate covers every subcommand, including the bare help listing.
        if (!sender.hasPermission("zombiedefense.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this.");
            return true;
        }

        // With no arguments only the help list is shown; nothing is changed.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== Zombie Defense Commands ===");
            sender.sendMessage(ChatColor.YELLOW + "/zd start" + ChatColor.WHITE + " - Opens Setup Menu");
            sender.sendMessage(ChatColor.YELLOW + "/zd stop" + ChatColor.WHITE + " - Stops the game");
            sender.sendMessage(ChatColor.YELLOW + "/zd test" + ChatColor.WHITE + " - Starts permanent night mode without waves");
            sender.sendMessage(ChatColor.YELLOW + "/zd summon <type>" + ChatColor.WHITE + " - Summons a specific zombie");
            sender.sendMessage(ChatColor.YELLOW + "/zd setwave <number>");
            sender.sendMessage(ChatColor.YELLOW + "/zd nextwave" + ChatColor.WHITE + " - Skips prep time");
            return true;
        }

        // Lower-casing lets "Start" or "START" reach the same case.
        switch (args[0].toLowerCase()) {
            case "start":
                // Console senders get no reply here: start, test and summon all need a player, for
                // the menu or for a location.
                if (!(sender instanceof Player)) return true;
                plugin.getGameSetupMenu().openMenu((Player) sender);
                break;

            case "stop":
                plugin.getGameManager().stopGame();
                sender.sendMessage(ChatColor.RED + "Zombie Defense stopped.");
                break;

            case "test":
                if (!(sender instanceof Player)) return true;
                plugin.getGameManager().startTestMode(((Player) sender).getLocation());
                sender.sendMessage(ChatColor.AQUA + "Test Mode Started: Permanent Night.");
                break;

            case "summon":
                if (!(sender instanceof Player)) return true;

                // Allow summoning if the game is running OR in test mode
                if (!plugin.getGameManager().isGameRunning()) {
                    sender.sendMessage(ChatColor.RED + "The game must be running (or in test mode) to summon zombies!");
                    return true;
                }

                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /zd summon <type>");
                    return true;
                }
                try {
                    // Upper-casing maps typed input onto the constant's name, so "abc" is looked
                    // up as "ABC"; a name with no matching constant throws
                    // IllegalArgumentException and lands in the handler below.
                    ZombieClass type = ZombieClass.valueOf(args[1].toUpperCase());
                    Player player = (Player) sender;
                    plugin.getZombieManager().spawnSpecificZombie(player.getLocation(), type);
                    sender.sendMessage(ChatColor.GREEN + "Summoned " + type.name() + " zombie!");
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(ChatColor.RED + "Invalid zombie type.");
                }
                break;
            case "setwave":
                try {
                    // A missing second argument makes args[1] throw
                    // ArrayIndexOutOfBoundsException, and text such as "ten" throws
                    // NumberFormatException; the broad catch answers both with "Invalid number."
                    // Unlike summon and nextwave, no running-game check is made here.
                    int newWave = Integer.parseInt(args[1]);
                    if (newWave < 1) {
                        sender.sendMessage(ChatColor.RED + "Wave number must be 1 or higher.");
                        return true;
                    }

                    // Update the manager
                    plugin.getGameManager().jumpToWave(newWave);

                    // Feedback
                    sender.sendMessage(ChatColor.GREEN + "Game updated! Now preparing for Wave " + newWave + ".");

                } catch (Exception e) {
                    sender.sendMessage(ChatColor.RED + "Invalid number.");
                }
                return true;
            // Both checks must pass before startWave is called: a game must be running and no wave
            // may be in progress.
            case "nextwave":
                // 1. Check if there is actually a game running
                if (!plugin.getGameManager().isGameRunning()) {
                    sender.sendMessage(ChatColor.RED + "Game hasn't started yet.");
                    return true;
                }

                // 2. Check if a wave is already in progress
                if (plugin.getGameManager().isWaveActive()) {
                    sender.sendMessage(ChatColor.RED + "A wave is already active!");
                    return true;
                }

                // 3. Trigger the transition to the next wave immediately
                sender.sendMessage(ChatColor.GREEN + "Skipping preparation phase!");
                plugin.getGameManager().startWave();
                return true;
            default:
                sender.sendMessage(ChatColor.RED + "Unknown sub-command.");
                break;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // While the first word is being typed, each subcommand is matched by case-insensitive
        // prefix; for example "s" yields start, stop, summon and setwave.
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("start", "stop", "test", "summon", "setwave", "nextwave");
            for (String s : subCommands) {
                if (s.toLowerCase().startsWith(args[0].toLowerCase())) completions.add(s);
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("summon")) {
            // Suggestions use the constants' upper-case names, while the prefix test is
            // case-insensitive; an empty second word returns every class.
            for (ZombieClass type : ZombieClass.values()) {
                if (type.name().toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(type.name());
                }
            }
        }
        // Any other argument position gets an empty list, so no suggestions are shown there.
        return completions;
    }
}
