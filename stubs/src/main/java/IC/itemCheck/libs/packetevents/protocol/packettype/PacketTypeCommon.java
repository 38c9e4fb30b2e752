// Stand-in for the packet library (PacketEvents: PacketTypeCommon); see README.
package IC.itemCheck.libs.packetevents.protocol.packettype;

public interface PacketTypeCommon {
}
