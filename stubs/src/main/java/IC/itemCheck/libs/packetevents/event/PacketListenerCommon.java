// Stand-in for the packet library (PacketEvents: PacketListenerCommon); see README.
package IC.itemCheck.libs.packetevents.event;

public abstract class PacketListenerCommon {
}
