package IC.itemCheck.detection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Time each container (by location key) was last accessed.
 */
public class ContainerTracker {

    private final Map<String, Long> lastAccess = new ConcurrentHashMap<>();

    public void clearOldData(long maxAgeMs) {
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        lastAccess.values().removeIf(time -> time < cutoff);
    }
}
