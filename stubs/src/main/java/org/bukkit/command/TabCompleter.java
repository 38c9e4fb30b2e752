// Stand-in for the Bukkit API (org.bukkit.command.TabCompleter); see README.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** Completions for the last argument, or null for the default (online player names). */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
