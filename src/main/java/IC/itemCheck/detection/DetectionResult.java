package IC.itemCheck.detection;

import java.util.EnumSet;
import java.util.Set;

/**
 * The flags one check raised. No flag means the item is safe.
 */
public class DetectionResult {

    public enum Flag {
        DUPLICATE,
        VELOCITY,
        CLUSTER
    }

    private final Set<Flag> flags = EnumSet.noneOf(Flag.class);

    public void addFlag(Flag flag) {
        flags.add(flag);
    }

    public Set<Flag> getFlags() {
        return flags;
    }

    public boolean isSafe() {
        return flags.isEmpty();
    }
}
