package IC.itemCheck.core;

import java.util.UUID;

/**
 * What the tracker knows about one item ID at one moment. Instances are not changed; the tracker
 * replaces them on every sighting.
 */
public class ItemFingerprint {

    private final String itemId;
    private final String material;
    private final int amount;
    private final UUID currentHolder;
    private final long firstSeen;
    private final long lastSeen;
    private final UUID previousHolder;
    private final long previousHolderLastSeen;

    public ItemFingerprint(String itemId, String material, int amount, UUID currentHolder, long firstSeen,
                           long lastSeen, UUID previousHolder, long previousHolderLastSeen) {
        this.itemId = itemId;
        this.material = material;
        this.amount = amount;
        this.currentHolder = currentHolder;
        this.firstSeen = firstSeen;
        this.lastSeen = lastSeen;
        this.previousHolder = previousHolder;
        this.previousHolderLastSeen = previousHolderLastSeen;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMaterial() {
        return material;
    }

    public int getAmount() {
        return amount;
    }

    public UUID getCurrentHolder() {
        return currentHolder;
    }

    public long getFirstSeen() {
        return firstSeen;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    /**
     * The holder before the current one, or null if the item never changed hands.
     */
    public UUID getPreviousHolder() {
        return previousHolder;
    }

    /**
     * When the previous holder was last seen with the item (0 if there is none).
     */
    public long getPreviousHolderLastSeen() {
        return previousHolderLastSeen;
    }
}
