/*
 * Keeps one source record per item ID in memory and drops records older than a given age on
 * request. A later record for the same ID replaces the earlier one.
 */
package IC.itemCheck.source;

import IC.itemCheck.ItemCheck;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Where each tracked item (by item ID) came from, who had it and when.
 */
public class ItemSourceTracker {

    public enum SourceType {
        CREATIVE
    }

    private final Map<String, SourceRecord> sources = new ConcurrentHashMap<>();

    /**
     * Items without an ID are not recorded.
     */
    public void trackItemSource(ItemStack item, Player player, SourceType type, Location location) {
        // The ID comes from the running ItemCheck instance, looked up by class, since the tracker
        // holds no plugin field.
        String itemId = JavaPlugin.getPlugin(ItemCheck.class).getItemIDManager().getItemId(item);
        if (itemId != null) {
            sources.put(itemId, new SourceRecord(type, player.getUniqueId(), location, System.currentTimeMillis()));
        }
    }

    public void cleanupOldData(long maxAgeMs) {
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        // A record made exactly at the cutoff is kept; with maxAgeMs of 3600000, only records
        // older than one hour are removed.
        sources.values().removeIf(record -> record.time < cutoff);
    }

    private record SourceRecord(SourceType type, UUID playerId, Location location, long time) {
    }
}
