// Stand-in for the packet library (PacketEvents: PacketEventsAPI); see README.
package IC.itemCheck.libs.packetevents;

import IC.itemCheck.libs.packetevents.event.EventManager;
import IC.itemCheck.libs.packetevents.settings.PacketEventsSettings;

/** One instance per plugin; incoming packets reach its listeners once init has run. */
public class PacketEventsAPI<T> {

    private final T plugin;
    private final PacketEventsSettings settings = new PacketEventsSettings();
    private final EventManager eventManager = new EventManager();
    private boolean loaded;
    private boolean initialized;

    public PacketEventsAPI(T plugin) {
        this.plugin = plugin;
    }

    public T getPlugin() {
        return plugin;
    }

    public PacketEventsSettings getSettings() {
        return settings;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public void load() {
        loaded = true;
    }

    public void init() {
        if (!loaded) {
            load();
        }
        initialized = true;
    }

    /** Stops delivery and drops every listener. */
    public void terminate() {
        initialized = false;
        eventManager.unregisterAllListeners();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
