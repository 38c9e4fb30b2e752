// Stand-in for the Bukkit API (org.bukkit.plugin.PluginManager); see README.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers the listener's @EventHandler methods for the plugin. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Hands the event to every matching handler, by priority. */
    void callEvent(Event event);

    Plugin getPlugin(String name);

    Plugin[] getPlugins();

    boolean isPluginEnabled(String name);

    boolean isPluginEnabled(Plugin plugin);

    void enablePlugin(Plugin plugin);

    /** Calls onDisable, cancels the plugin's tasks and unregisters its listeners. */
    void disablePlugin(Plugin plugin);
}
