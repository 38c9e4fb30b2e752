// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager); see README.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers the listener's @EventHandler methods for the plugin. */
    void registerEvents(Listener listener, Plugin plugin);

    Plugin[] getPlugins();
}
