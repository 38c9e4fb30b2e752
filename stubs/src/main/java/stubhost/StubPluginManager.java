// Stand-in server host: the plugin manager (plugins, listeners, event calls); see README.
package stubhost;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StubPluginManager implements PluginManager {

    private final Host host;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    public StubPluginManager(Host host) {
        this.host = host;
    }

    void add(Plugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        HandlerList.register(listener, plugin);
    }

    /** Hands the event to every matching handler, by priority; synchronous events only on the main thread. */
    public void callEvent(Event event) {
        if (!event.isAsynchronous() && !host.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        HandlerList.dispatch(event);
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /** Calls onEnable; a plugin whose onEnable throws is logged and disabled again. */
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        host.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable e) {
            host.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), e);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, cancels the plugin's tasks and unregisters its listeners. */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            host.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable e) {
                host.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), e);
            }
        }
        host.getScheduler().cancelTasks(plugin);
        HandlerList.unregisterAll(plugin);
    }
}
