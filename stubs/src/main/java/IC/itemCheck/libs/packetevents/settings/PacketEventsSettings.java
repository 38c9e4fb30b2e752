// Stand-in for the packet library (PacketEvents: PacketEventsSettings); see README.
package IC.itemCheck.libs.packetevents.settings;

public class PacketEventsSettings {

    private boolean reEncodeByDefault = true;
    private boolean checkForUpdates = true;
    private boolean bStats = true;

    public PacketEventsSettings reEncodeByDefault(boolean reEncodeByDefault) {
        this.reEncodeByDefault = reEncodeByDefault;
        return this;
    }

    public PacketEventsSettings checkForUpdates(boolean checkForUpdates) {
        this.checkForUpdates = checkForUpdates;
        return this;
    }

    public PacketEventsSettings bStats(boolean bStats) {
        this.bStats = bStats;
        return this;
    }

    public boolean reEncodeByDefault() {
        return reEncodeByDefault;
    }

    public boolean shouldCheckForUpdates() {
        return checkForUpdates;
    }

    public boolean isbStatsEnabled() {
        return bStats;
    }
}
