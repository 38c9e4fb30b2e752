/*
 * Handles the /antidupe admin command and its tab completion. The permission is checked first,
 * then the first argument picks a subcommand, with help used when no argument is given. Each
 * branch hands work to the plugin (reload, debug toggle, batch scan, single scan, statistics) or
 * opens the dashboard for a player. Every reply is built from language-manager message keys filled
 * with placeholders such as label, player and count. Tab completion uses the same subcommand list
 * and permission, and suggests online player names only for the second argument of scan.
 */
package IC.itemCheck.commands;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.gui.AdminDashboard;
import IC.itemCheck.utils.InventoryStatistics;
import IC.itemCheck.utils.LanguageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Executor and tab completer of /antidupe. Every subcommand needs itemcheck.admin.
 */
public class AntiDupeCommand implements CommandExecutor, TabCompleter {

    /**
     * This order is the order of the help lines and of the tab suggestions. Each name also forms a
     * help-<name> message key, so a new subcommand needs a matching message entry and a case in
     * onCommand.
     */
    private static final List<String> SUBCOMMANDS = List.of("help", "gui", "reload", "debug", "scan", "scanall", "stats");

    private final ItemCheck plugin;

    public AntiDupeCommand(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never prints the usage line on top of our own messages.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageManager lang = plugin.getLanguageManager();
        if (!sender.hasPermission("itemcheck.admin")) {
            sender.sendMessage(lang.getMessage("no-permission"));
            return true;
        }

        // Lower-casing makes subcommands case-insensitive, but the unknown-subcommand reply still
        // echoes args[0] exactly as typed.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase();
        switch (sub) {
            case "help":
                sender.sendMessage(lang.getMessage("help-header"));
                for (String name : SUBCOMMANDS) {
                    // The label placeholder is the alias the sender actually typed, so help lines
                    // show that alias.
                    sender.sendMessage(lang.getMessage("help-" + name, "label", label));
                }
                break;
            case "gui":
                // The dashboard opens for a player, so console and other non-player senders only
                // get the players-only message.
                if (sender instanceof Player) {
                    new AdminDashboard(plugin, (Player) sender).open();
                } else {
                    sender.sendMessage(lang.getMessage("players-only"));
                }
                break;
            case "reload":
                plugin.reloadPlugin();
                sender.sendMessage(lang.getMessage("reloaded"));
                break;
            case "debug":
                // This flips the current mode rather than setting it, and the reply reads the new
                // value back after the change.
                plugin.setDebugMode(!plugin.isDebugMode());
                sender.sendMessage(lang.getMessage(plugin.isDebugMode() ? "debug-enabled" : "debug-disabled"));
                break;
            case "scan":
                scan(sender, label, args);
                break;
            case "scanall":
                // The scanner reports progress and totals to the sender itself.
                plugin.getBatchScanner().scanAllPlayers(sender);
                break;
            case "stats":
                stats(sender);
                break;
            default:
                sender.sendMessage(lang.getMessage("unknown-subcommand", "subcommand", args[0], "label", label));
        }
        return true;
    }

    private void scan(CommandSender sender, String label, String[] args) {
        LanguageManager lang = plugin.getLanguageManager();
        if (args.length < 2) {
            sender.sendMessage(lang.getMessage("scan-usage", "label", label));
            return;
        }
        // Bukkit.getPlayer looks only at online players, so an offline name ends in
        // player-not-found.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage(lang.getMessage("player-not-found", "player", args[1]));
            return;
        }
        // The reported count is whatever scanPlayerInventory returns for the target.
        int count = plugin.scanPlayerInventory(target);
        sender.sendMessage(lang.getMessage("scan-result", "player", target.getName(), "count", String.valueOf(count)));
    }

    private void stats(CommandSender sender) {
        LanguageManager lang = plugin.getLanguageManager();
        InventoryStatistics.Stats stats = plugin.getInventoryStats().calculate();
        sender.sendMessage(lang.getMessage("stats-header"));
        sender.sendMessage(lang.getMessage("stats-players", "players", String.valueOf(stats.players)));
        sender.sendMessage(lang.getMessage("stats-items", "total", String.valueOf(stats.totalItems)));
        sender.sendMessage(lang.getMessage("stats-valuable", "valuable", String.valueOf(stats.valuableItems)));

        // With no materials counted, both the top header and the top list are skipped.
        if (!stats.byMaterial.isEmpty()) {
            sender.sendMessage(lang.getMessage("stats-top-header"));
            // The five materials with the most items, most first.
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(stats.byMaterial.entrySet());
            // Sorts by count, highest first; List.sort is stable, so equal counts keep the map's
            // iteration order.
            entries.sort((a, b) -> b.getValue() - a.getValue());
            // Math.min keeps subList in range when there are fewer than five materials, so with
            // three materials all three are shown.
            for (Map.Entry<String, Integer> entry : entries.subList(0, Math.min(5, entries.size()))) {
                sender.sendMessage(lang.getMessage("stats-top-entry", "material", entry.getKey(), "count", String.valueOf(entry.getValue())));
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // Without the admin permission nothing is suggested, which matches the check in onCommand.
        if (!sender.hasPermission("itemcheck.admin")) {
            return completions;
        }
        if (args.length == 1) {
            for (String name : SUBCOMMANDS) {
                // This is a prefix match on the lower-cased argument, so an empty first argument
                // matches all seven names.
                if (name.startsWith(args[0].toLowerCase())) {
                    completions.add(name);
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("scan")) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The match ignores case, but the suggestion keeps the player's real
                // capitalisation.
                if (player.getName().toLowerCase().startsWith(args[1].toLowerCase())) {
                    completions.add(player.getName());
                }
            }
        }
        return completions;
    }
}
