// Stand-in for the packet library (PacketEvents: PacketEvent); see README.
package IC.itemCheck.libs.packetevents.event;

public abstract class PacketEvent {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
