package IC.itemCheck.detection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Time each chunk (by world and coordinates key) was last seen.
 */
public class ChunkTracker {

    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();

    public void cleanupOldData(long maxAgeMs) {
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        lastSeen.values().removeIf(time -> time < cutoff);
    }
}
