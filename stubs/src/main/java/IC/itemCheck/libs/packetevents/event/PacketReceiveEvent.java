// Stand-in for the packet library (PacketEvents: PacketReceiveEvent); see README.
package IC.itemCheck.libs.packetevents.event;

import IC.itemCheck.libs.packetevents.protocol.packettype.PacketTypeCommon;

/** A packet a player's client sent to the server. */
public class PacketReceiveEvent extends PacketEvent {

    private final Object player;
    private final PacketTypeCommon packetType;

    public PacketReceiveEvent(Object player, PacketTypeCommon packetType) {
        this.player = player;
        this.packetType = packetType;
    }

    public PacketTypeCommon getPacketType() {
        return packetType;
    }

    /** The sending player (a Bukkit Player on this platform). */
    @SuppressWarnings("unchecked")
    public <T> T getPlayer() {
        return (T) player;
    }
}
