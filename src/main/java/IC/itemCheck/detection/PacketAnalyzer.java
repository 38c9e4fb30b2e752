package IC.itemCheck.detection;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.libs.packetevents.event.PacketListenerAbstract;
import IC.itemCheck.libs.packetevents.event.PacketReceiveEvent;
import IC.itemCheck.libs.packetevents.protocol.packettype.PacketType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Counts each player's inventory-click packets per second and reports a player above
 * packet-detection.max-clicks-per-second.
 */
public class PacketAnalyzer extends PacketListenerAbstract {

    private final ItemCheck plugin;
    // Player -> {second, clicks in that second}
    private final Map<UUID, long[]> clickCounts = new ConcurrentHashMap<>();

    public PacketAnalyzer(ItemCheck plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.CLICK_WINDOW) {
            return;
        }
        Object user = event.getPlayer();
        if (!(user instanceof Player player) || !plugin.getConfig().getBoolean("packet-detection.enabled", true)) {
            return;
        }

        long second = System.currentTimeMillis() / 1000;
        long[] count = clickCounts.compute(player.getUniqueId(), (id, old) ->
                old == null || old[0] != second ? new long[]{second, 1} : new long[]{second, old[1] + 1});

        int max = plugin.getConfig().getInt("packet-detection.max-clicks-per-second", 20);
        // Reported once per second, when the count first goes past the limit
        if (count[1] == max + 1) {
            // Packets arrive off the main thread
            Bukkit.getScheduler().runTask(plugin, () -> plugin.getDetectionEngine().reportSuspiciousActivity(
                    player, "Inventory click packets above " + max + " per second", 0.8));
        }
    }

    public void cleanup() {
        clickCounts.clear();
    }
}
