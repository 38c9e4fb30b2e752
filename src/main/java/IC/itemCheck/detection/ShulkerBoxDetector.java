/*
 * Inspects shulker box items through the inventory of their block state. analyzeShulkerBox builds
 * a signature from each identified slot's index, material, amount and item ID, and records the
 * first box seen with that signature in a shared concurrent map. A later box with the same
 * contents but another item ID comes back marked as a duplicate. hasOverstackedItems and
 * isNestedShulker scan the same contents through getContents. Stored profiles stay until
 * cleanupOldProfiles drops the ones not seen within the given age.
 */
package IC.itemCheck.detection;

import IC.itemCheck.ItemCheck;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Inspects shulker box items: contents seen before in a box with another item ID, stacks above
 * their maximum size and shulker boxes nested inside.
 */
public class ShulkerBoxDetector {

    // Contents signature -> the profile of the first box seen with it
    private final Map<String, ShulkerBoxProfile> profiles = new ConcurrentHashMap<>();

    public boolean isShulkerBox(ItemStack item) {
        // Matches on the end of the material name, so coloured variants such as RED_SHULKER_BOX
        // count as well as the plain box.
        return item != null && item.getType().name().endsWith("SHULKER_BOX");
    }

    /**
     * Returns the box's profile, or null when the item is not a shulker box with a readable state.
     */
    public ShulkerBoxProfile analyzeShulkerBox(ItemStack item) {
        ItemStack[] contents = getContents(item);
        if (contents == null) {
            return null;
        }

        ItemCheck plugin = JavaPlugin.getPlugin(ItemCheck.class);
        StringBuilder signature = new StringBuilder();
        // Slots whose content has no ID are left out of the signature, so they do not affect
        // matching. Each entry has the form 3:DIAMONDx64#ids; and keeps the slot index, so the
        // same items in different slots give a different signature.
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack content = contents[slot];
            // An ID is the content's own or, for a stack, its units' IDs
            String contentId = plugin.getItemIDManager().getItemId(content);
            List<String> stackedIds = plugin.getItemIDManager().getStackedIds(content);
            // Stack unit IDs are used only when the content has no ID of its own; they are joined
            // with commas, so [a, b] becomes a,b.
            if (contentId == null && stackedIds != null) {
                contentId = String.join(",", stackedIds);
            }
            if (contentId == null) {
                continue;
            }
            signature.append(slot).append(':').append(content.getType()).append('x').append(content.getAmount());
            signature.append('#').append(contentId).append(';');
        }

        String itemId = plugin.getItemIDManager().getItemId(item);
        ShulkerBoxProfile profile = new ShulkerBoxProfile(itemId, false);
        // A box with no identified contents is never stored. Otherwise every such box would share
        // the empty signature, and boxes with different IDs would be flagged as duplicates.
        if (signature.length() == 0) {
            return profile;
        }

        // putIfAbsent keeps the first profile stored even when two threads analyse the same
        // contents at once. A null result means this box is now the recorded one.
        ShulkerBoxProfile first = profiles.putIfAbsent(signature.toString(), profile);
        if (first == null) {
            return profile;
        }
        // The same contents under a different item ID is the duplicate case; a missing ID on
        // either side is never flagged. The returned profile is new and not stored, so the
        // recorded first box keeps its place and its lastSeen.
        if (itemId != null && first.itemId != null && !itemId.equals(first.itemId)) {
            return new ShulkerBoxProfile(itemId, true);
        }
        // Refreshing lastSeen keeps a signature that is still being seen from being removed by
        // cleanupOldProfiles.
        first.lastSeen = System.currentTimeMillis();
        return first;
    }

    public boolean hasOverstackedItems(ItemStack item) {
        ItemStack[] contents = getContents(item);
        if (contents != null) {
            for (ItemStack content : contents) {
                // Compares against the material's own limit; for example, 65 of an item whose
                // maximum is 64 counts as overstacked.
                if (content != null && content.getAmount() > content.getMaxStackSize()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isNestedShulker(ItemStack item) {
        ItemStack[] contents = getContents(item);
        if (contents != null) {
            for (ItemStack content : contents) {
                // Only one level is checked, which is enough: any deeper nesting needs a box at
                // the top level, and that box is found here.
                if (isShulkerBox(content)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void cleanupOldProfiles(long maxAgeMs) {
        // For example, a maxAgeMs of 3600000 keeps only the profiles seen in the last hour.
        long cutoff = System.currentTimeMillis() - maxAgeMs;
        profiles.values().removeIf(profile -> profile.lastSeen < cutoff);
    }

    private ItemStack[] getContents(ItemStack item) {
        // Returns null for a null item, for another material, or for a meta without a block state.
        // The callers' single null check covers all of these cases.
        if (!isShulkerBox(item) || !(item.getItemMeta() instanceof BlockStateMeta meta)) {
            return null;
        }
        if (!(meta.getBlockState() instanceof ShulkerBox box)) {
            return null;
        }
        return box.getInventory().getContents();
    }

    public static class ShulkerBoxProfile {
        private final String itemId;
        private final boolean duplicate;
        /**
         * Volatile, so a time written by analyzeShulkerBox is visible to cleanupOldProfiles when
         * the two run on different threads.
         */
        private volatile long lastSeen = System.currentTimeMillis();

        ShulkerBoxProfile(String itemId, boolean duplicate) {
            this.itemId = itemId;
            this.duplicate = duplicate;
        }

        public boolean isDuplicate() {
            return duplicate;
        }
    }
}
