// Stand-in for the packet library (PacketEvents: SpigotPacketEventsBuilder); see README.
package IC.itemCheck.libs.packetevents.io.factory.spigot;

import IC.itemCheck.libs.packetevents.PacketEventsAPI;

import org.bukkit.plugin.Plugin;

public final class SpigotPacketEventsBuilder {

    private SpigotPacketEventsBuilder() {
    }

    public static PacketEventsAPI<Plugin> build(Plugin plugin) {
        return new PacketEventsAPI<>();
    }
}
