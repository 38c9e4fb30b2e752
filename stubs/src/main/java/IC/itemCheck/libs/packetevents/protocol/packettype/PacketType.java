// Stand-in for the packet library (PacketEvents: PacketType); see README.
package IC.itemCheck.libs.packetevents.protocol.packettype;

public final class PacketType {

    private PacketType() {
    }

    public static final class Play {

        private Play() {
        }

        /** Packets sent by the client while playing. */
        public enum Client implements PacketTypeCommon {
            CLICK_WINDOW,
            PLAYER_POSITION
        }
    }
}
