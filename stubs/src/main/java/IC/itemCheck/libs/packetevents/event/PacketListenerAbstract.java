// Stand-in for the packet library (PacketEvents: PacketListenerAbstract); see README.
package IC.itemCheck.libs.packetevents.event;

public abstract class PacketListenerAbstract extends PacketListenerCommon {

    public PacketListenerAbstract() {
    }

    public void onPacketReceive(PacketReceiveEvent event) {
    }
}
