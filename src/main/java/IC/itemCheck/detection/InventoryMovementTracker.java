/*
 * recordMovement appends the current time to a per-player deque and trims it to the last second.
 * validateMovement copies that deque to judge both the click rate and the run of very short gaps
 * at its end. Each deque is locked on itself, because the map is concurrent but ArrayDeque is not.
 * cleanup removes players idle for a minute. Only the player and the time of the call are read;
 * the slot, item, click and action arguments are not used.
 */
package IC.itemCheck.detection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.ItemStack;

/**
 * Records the times of each player's inventory clicks and tells when they come faster than a
 * person can click.
 */
public class InventoryMovementTracker {

    private static final int MAX_CLICKS_PER_SECOND = 20;
    private static final long MIN_HUMAN_INTERVAL_MS = 50;
    // Consecutive intervals under MIN_HUMAN_INTERVAL_MS that make a run invalid
    private static final int FAST_INTERVALS = 4;
    private static final long HISTORY_MS = 60000;

    private final Map<UUID, Deque<Long>> clickTimes = new ConcurrentHashMap<>();

    public void recordMovement(Player player, int slot, int rawSlot, ItemStack item, ClickType click, InventoryAction action) {
        long now = System.currentTimeMillis();
        Deque<Long> times = clickTimes.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>());
        synchronized (times) {
            times.addLast(now);
            // Only clicks from the last 1000 ms before the newest recorded click are kept.
            while (now - times.peekFirst() > 1000) {
                times.pollFirst();
            }
        }
    }

    public ValidationResult validateMovement(Player player) {
        Deque<Long> times = clickTimes.get(player.getUniqueId());
        if (times == null) {
            return new ValidationResult(true, 0.0, "");
        }

        long now = System.currentTimeMillis();
        List<Long> list;
        synchronized (times) {
            list = new ArrayList<>(times);
        }
        // Clicks are counted against the current time, so a history that has aged since the last
        // click yields fewer.
        int lastSecond = 0;
        for (long time : list) {
            if (now - time <= 1000) {
                lastSecond++;
            }
        }
        // Intervals under the limit, counted back from the newest click
        int fastRun = 0;
        // Example: clicks at 0, 30, 60, 90 and 120 ms give four 30 ms gaps, so fastRun is 4 and
        // the run is reported as 5 clicks.
        for (int i = list.size() - 1; i > 0 && list.get(i) - list.get(i - 1) < MIN_HUMAN_INTERVAL_MS; i--) {
            fastRun++;
        }

        // The rate is checked first, so a burst that breaks both rules reports the click count.
        if (lastSecond > MAX_CLICKS_PER_SECOND) {
            // Example: 25 clicks in the last second give 0.8 + 5 × 0.01 = 0.85, and confidence
            // reaches 1.0 at 40 clicks.
            double confidence = Math.min(1.0, 0.8 + (lastSecond - MAX_CLICKS_PER_SECOND) * 0.01);
            return new ValidationResult(false, confidence, lastSecond + " clicks within one second");
        }
        if (fastRun >= FAST_INTERVALS) {
            return new ValidationResult(false, 0.75, (fastRun + 1) + " clicks under " + MIN_HUMAN_INTERVAL_MS + " ms apart");
        }
        return new ValidationResult(true, 0.0, "");
    }

    /**
     * Drops the history of players who have not clicked for a minute.
     */
    public void cleanup() {
        long now = System.currentTimeMillis();
        clickTimes.values().removeIf(times -> {
            synchronized (times) {
                // peekLast is the newest click, so the history goes only once the latest click is
                // more than HISTORY_MS old.
                return times.isEmpty() || now - times.peekLast() > HISTORY_MS;
            }
        });
    }

    public static class ValidationResult {
        public final boolean isValid;
        public final double confidence;
        public final String reason;

        public ValidationResult(boolean isValid, double confidence, String reason) {
            this.isValid = isValid;
            this.confidence = confidence;
            this.reason = reason;
        }
    }
}
