// Stand-in for the packet library (PacketEvents: PacketEventsSettings); see README.
package IC.itemCheck.libs.packetevents.settings;

/** The settings change nothing here, so none is kept. */
public class PacketEventsSettings {

    public PacketEventsSettings reEncodeByDefault(boolean reEncodeByDefault) {
        return this;
    }

    public PacketEventsSettings checkForUpdates(boolean checkForUpdates) {
        return this;
    }

    public PacketEventsSettings bStats(boolean bStats) {
        return this;
    }
}
