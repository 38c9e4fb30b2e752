// Stand-in for the packet library (PacketEvents: PacketEvent); see README.
package IC.itemCheck.libs.packetevents.event;

public abstract class PacketEvent {
}
