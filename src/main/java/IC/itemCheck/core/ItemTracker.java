package IC.itemCheck.core;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps a fingerprint per item ID, the IDs each player holds, and the list of valuable materials.
 * Cleanup runs on an async task, so all maps are concurrent.
 */
public class ItemTracker {

    private final long timeWindowMillis;
    private final Map<String, ItemFingerprint> fingerprints;
    private final Map<UUID, Set<String>> playerItems = new ConcurrentHashMap<>();
    private final Set<String> valuableItems = ConcurrentHashMap.newKeySet();

    public ItemTracker(long timeWindowHours, int expectedInsertions) {
        this.timeWindowMillis = timeWindowHours * 3600000L;
        this.fingerprints = new ConcurrentHashMap<>(expectedInsertions);
    }

    // Material names are compared in upper case, as Material.name() gives them.
    public void addValuableItem(String materialName) {
        valuableItems.add(materialName.toUpperCase());
    }

    public void clearValuableItems() {
        valuableItems.clear();
    }

    public boolean isValuableItem(String materialName) {
        return materialName != null && valuableItems.contains(materialName.toUpperCase());
    }

    /**
     * Records a sighting of the ID with the player and returns the updated fingerprint. When the
     * holder changes, the old holder and the time it was last seen with the item are kept.
     */
    public ItemFingerprint trackItem(ItemStack item, Player player, String id) {
        UUID holder = player.getUniqueId();
        long now = System.currentTimeMillis();

        ItemFingerprint updated = fingerprints.compute(id, (key, old) -> {
            if (old == null) {
                return new ItemFingerprint(id, item.getType().name(), item.getAmount(), holder, now, now, null, 0);
            }
            if (holder.equals(old.getCurrentHolder())) {
                return new ItemFingerprint(id, item.getType().name(), item.getAmount(), holder, old.getFirstSeen(),
                        now, old.getPreviousHolder(), old.getPreviousHolderLastSeen());
            }
            // Holder changed: move the ID out of the old holder's set
            Set<String> oldIds = playerItems.get(old.getCurrentHolder());
            if (oldIds != null) {
                oldIds.remove(id);
            }
            return new ItemFingerprint(id, item.getType().name(), item.getAmount(), holder, old.getFirstSeen(),
                    now, old.getCurrentHolder(), old.getLastSeen());
        });

        playerItems.computeIfAbsent(holder, k -> ConcurrentHashMap.newKeySet()).add(id);
        return updated;
    }

    public ItemFingerprint getFingerprint(String id) {
        return fingerprints.get(id);
    }

    /**
     * A copy of the IDs tracked for the player; empty when there are none.
     */
    public Set<String> getPlayerItems(UUID playerId) {
        Set<String> ids = playerItems.get(playerId);
        return ids != null ? new HashSet<>(ids) : new HashSet<>();
    }

    /**
     * Forgets which IDs the player holds. The fingerprints stay, so a later holder still sees
     * this player as the previous one.
     */
    public void clearPlayerItems(UUID playerId) {
        playerItems.remove(playerId);
    }

    /**
     * Drops fingerprints not seen within the time window.
     */
    public void cleanupExpiredItems() {
        long cutoff = System.currentTimeMillis() - timeWindowMillis;
        for (ItemFingerprint fingerprint : fingerprints.values()) {
            // remove(key, value) skips a fingerprint that was updated meanwhile
            if (fingerprint.getLastSeen() < cutoff && fingerprints.remove(fingerprint.getItemId(), fingerprint)) {
                Set<String> ids = playerItems.get(fingerprint.getCurrentHolder());
                if (ids != null) {
                    ids.remove(fingerprint.getItemId());
                }
            }
        }
    }
}
