// Stand-in for the packet library (PacketEvents: PacketEvents); see README.
package IC.itemCheck.libs.packetevents;

public final class PacketEvents {

    private static PacketEventsAPI<?> api;

    private PacketEvents() {
    }

    public static void setAPI(PacketEventsAPI<?> newApi) {
        api = newApi;
    }

    public static PacketEventsAPI<?> getAPI() {
        return api;
    }
}
