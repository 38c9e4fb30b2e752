// Stand-in for the packet library (PacketEvents: PacketEventsAPI); see README.
package IC.itemCheck.libs.packetevents;

import IC.itemCheck.libs.packetevents.event.EventManager;
import IC.itemCheck.libs.packetevents.settings.PacketEventsSettings;

/** One instance per plugin; incoming packets reach its listeners once init has run. */
public class PacketEventsAPI<T> {

    private final PacketEventsSettings settings = new PacketEventsSettings();
    private final EventManager eventManager = new EventManager();
    private boolean initialized;

    public PacketEventsSettings getSettings() {
        return settings;
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    public void load() {
    }

    public void init() {
        initialized = true;
    }

    /** Stops delivery and drops every listener. */
    public void terminate() {
        initialized = false;
        eventManager.unregisterAllListeners();
    }

    public boolean isInitialized() {
        return initialized;
    }
}
