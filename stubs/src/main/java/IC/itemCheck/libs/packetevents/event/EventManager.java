// Stand-in for the packet library (PacketEvents: EventManager); see README.
package IC.itemCheck.libs.packetevents.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManager {

    private final List<PacketListenerCommon> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerCommon registerListener(PacketListenerCommon listener) {
        listeners.add(listener);
        return listener;
    }

    public void unregisterAllListeners() {
        listeners.clear();
    }

    /** Hands an incoming-packet event to every registered listener, in registration order. */
    public void callEvent(PacketEvent event) {
        for (PacketListenerCommon listener : listeners) {
            if (event instanceof PacketReceiveEvent receive && listener instanceof PacketListenerAbstract packetListener) {
                packetListener.onPacketReceive(receive);
            }
        }
    }
}
