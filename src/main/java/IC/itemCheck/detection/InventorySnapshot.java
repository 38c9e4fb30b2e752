/*
 * Each capture counts a player's main inventory contents by material name into a map and appends
 * it to that player's history. Once more than maxSnapshots are kept, the oldest is dropped. The
 * comparison and rollback checks read the history under the deque's own lock and work on a copy or
 * on the newest entry, while fresh counts come straight from the player. InventoryComparison pairs
 * a stored snapshot with a fresh count and reports whether they differ and by how many units in
 * total.
 */
package IC.itemCheck.detection;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps the latest material counts of each player's inventory, oldest first, at most maxSnapshots
 * per player.
 */
public class InventorySnapshot {

    /**
     * A value below 1 empties the history after every capture, because the trim loop removes
     * entries until the size is at most maxSnapshots.
     */
    private final int maxSnapshots;
    private final Map<UUID, Deque<Map<String, Integer>>> snapshots = new ConcurrentHashMap<>();

    public InventorySnapshot(int maxSnapshots) {
        this.maxSnapshots = maxSnapshots;
    }

    public void captureSnapshot(Player player) {
        Deque<Map<String, Integer>> history = snapshots.computeIfAbsent(player.getUniqueId(), k -> new LinkedList<>());
        // LinkedList is not thread-safe, so every read and write of a history locks it.
        synchronized (history) {
            history.addLast(countItems(player));
            while (history.size() > maxSnapshots) {
                history.removeFirst();
            }
        }
    }

    /**
     * Compares the current inventory with the newest snapshot; null when there is none.
     */
    public InventoryComparison compareWithLastSnapshot(Player player) {
        Deque<Map<String, Integer>> history = snapshots.get(player.getUniqueId());
        if (history == null) {
            return null;
        }
        Map<String, Integer> last;
        synchronized (history) {
            last = history.peekLast();
        }
        // The fresh count is taken after the lock is released, and maps compare by material and
        // amount.
        return last == null ? null : new InventoryComparison(last, countItems(player));
    }

    /**
     * True when the newest snapshot equals an earlier one while a snapshot between them held fewer
     * items: items given away came back.
     */
    public boolean detectRollback(Player player) {
        Deque<Map<String, Integer>> history = snapshots.get(player.getUniqueId());
        if (history == null) {
            return false;
        }
        List<Map<String, Integer>> list;
        synchronized (history) {
            list = new ArrayList<>(history);
        }
        // At least three snapshots are needed: the newest, a smaller one between, and an earlier
        // one equal to the newest.
        if (list.size() < 3) {
            return false;
        }

        Map<String, Integer> newest = list.get(list.size() - 1);
        int newestTotal = total(newest);
        boolean fewerBetween = false;
        // Walks from newest to oldest. Example: totals 10, 6, 10 with the oldest map equal to the
        // newest; the 6 sets fewerBetween, then the oldest matches and the method returns true.
        for (int i = list.size() - 2; i >= 0; i--) {
            Map<String, Integer> snapshot = list.get(i);
            // The equality test runs before the total test, so a snapshot is compared only after a
            // smaller, newer one has been seen.
            if (fewerBetween && snapshot.equals(newest)) {
                return true;
            }
            if (total(snapshot) < newestTotal) {
                fewerBetween = true;
            }
        }
        return false;
    }

    public void clearPlayerData(UUID playerId) {
        snapshots.remove(playerId);
    }

    private static Map<String, Integer> countItems(Player player) {
        Map<String, Integer> counts = new HashMap<>();
        for (ItemStack item : player.getInventory().getContents()) {
            // Empty slots and air are skipped, so an empty inventory gives an empty map.
            if (item != null && !item.getType().isAir()) {
                // Stacks of the same material add up, so two stacks of 64 give 128.
                counts.merge(item.getType().name(), item.getAmount(), Integer::sum);
            }
        }
        return counts;
    }

    private static int total(Map<String, Integer> counts) {
        int total = 0;
        for (int amount : counts.values()) {
            total += amount;
        }
        return total;
    }

    public static class InventoryComparison {

        private final Map<String, Integer> before;
        private final Map<String, Integer> after;

        InventoryComparison(Map<String, Integer> before, Map<String, Integer> after) {
            this.before = before;
            this.after = after;
        }

        /**
         * This uses map equality, so any material whose count changes, appears or vanishes counts
         * as a change even when the totals match.
         */
        public boolean hasChanges() {
            return !before.equals(after);
        }

        /**
         * Items now minus items in the snapshot.
         */
        public int getNetItemChange() {
            // Example: 64 units before and 40 now gives -24, and equal totals give 0 even when the
            // materials changed.
            return total(after) - total(before);
        }
    }
}
