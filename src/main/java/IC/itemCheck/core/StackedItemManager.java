/*
 * Tracks each unit of a Bukkit item stack by storing one random UUID per unit as a comma-joined
 * string under the "stacked_ids" persistent data key, and keeps that list in step with the stack
 * amount as stacks are split, merged, trimmed or emptied. Most reads go through getIndividualIds,
 * which parses the stored string into a fresh mutable list. Writes go through setIndividualIds,
 * which joins the list, writes the meta back to the item and records a snapshot in an in-memory
 * map. Split, merge, transfer and extract move IDs in list order, with the front of the list going
 * to the first portion. canMerge compares clones stripped of this plugin's keys, so differing IDs
 * do not block a merge.
 */
package IC.itemCheck.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Manages item stacking with individual ID tracking
 * Handles stack splitting, merging, and ID management
 */
public class StackedItemManager {

    /**
     * Key under which the comma-joined ID string is stored; it is namespaced by the plugin, so
     * other plugins' keys with the same name do not collide.
     */
    private final NamespacedKey stackIdsKey;
    private final Plugin plugin;
    /**
     * Snapshots keyed by the first ID of each written list, filled by setIndividualIds and emptied
     * only by clearCache.
     */
    private final Map<String, ItemStackData> itemDataCache = new ConcurrentHashMap<>();

    public StackedItemManager(Plugin plugin) {
        this.plugin = plugin;
        this.stackIdsKey = new NamespacedKey(plugin, "stacked_ids");
    }

    /**
     * Data class to hold stack information
     */
    public static class ItemStackData {
        /**
         * Holds its own copy of the list; the constructor, getter and setter all copy, so callers
         * never share it.
         */
        private List<String> individualIds;
        /**
         * Milliseconds since the epoch, reset whenever the ID list is replaced.
         */
        private long lastModified;

        public ItemStackData(List<String> ids) {
            this.individualIds = new ArrayList<>(ids);
            this.lastModified = System.currentTimeMillis();
        }

        public List<String> getIndividualIds() {
            return new ArrayList<>(individualIds);
        }

        public void setIndividualIds(List<String> ids) {
            this.individualIds = new ArrayList<>(ids);
            this.lastModified = System.currentTimeMillis();
        }

        public int getCount() {
            return individualIds.size();
        }

        public long getLastModified() {
            return lastModified;
        }
    }

    /**
     * Assign individual IDs to each item in a stack
     */
    public void assignIndividualIds(ItemStack item) {
        if (item == null || item.getAmount() == 0) return;

        // A null meta means the material cannot carry item meta (air, for example), so no IDs can
        // be stored and the method stops.
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : Bukkit.getItemFactory().getItemMeta(item.getType());
        if (meta == null) return;

        int amount = item.getAmount();

        // Check if IDs already exist
        List<String> existingIds = getIndividualIds(item);
        // Reconciles a stored list with the amount: 3 IDs on a stack of 5 gets two new UUIDs
        // appended, while 5 IDs on a stack of 3 keeps only the first three.
        if (existingIds != null && !existingIds.isEmpty()) {
            // Validate existing IDs match amount
            if (existingIds.size() < amount) {
                // Add missing IDs
                for (int i = existingIds.size(); i < amount; i++) {
                    existingIds.add(UUID.randomUUID().toString());
                }
            } else if (existingIds.size() > amount) {
                // Trim excess IDs
                existingIds = existingIds.subList(0, amount);
            }
        } else {
            // Generate new IDs
            existingIds = new ArrayList<>();
            for (int i = 0; i < amount; i++) {
                existingIds.add(UUID.randomUUID().toString());
            }
        }

        // The list is only in memory until this write puts it back on the item.
        setIndividualIds(item, existingIds);
    }

    /**
     * Get individual IDs from item
     */
    public List<String> getIndividualIds(ItemStack item) {
        // Returns null when there is no meta, no key or an empty string, so callers must treat
        // null and an empty list alike.
        if (item == null || !item.hasItemMeta()) return null;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        if (pdc.has(stackIdsKey, PersistentDataType.STRING)) {
            String idsString = pdc.get(stackIdsKey, PersistentDataType.STRING);
            if (idsString != null && !idsString.isEmpty()) {
                // Arrays.asList is fixed-size, so the copy is needed for callers that add or
                // remove. UUID strings contain no commas, so splitting on commas recovers the
                // list.
                return new ArrayList<>(Arrays.asList(idsString.split(",")));
            }
        }

        return null;
    }

    /**
     * Set individual IDs on item
     */
    public void setIndividualIds(ItemStack item, List<String> ids) {
        // An empty list returns without writing, so this method cannot clear the key; clearIds
        // does that.
        if (item == null || ids == null || ids.isEmpty()) return;

        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : Bukkit.getItemFactory().getItemMeta(item.getType());
        if (meta == null) return;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String idsString = String.join(",", ids);
        pdc.set(stackIdsKey, PersistentDataType.STRING, idsString);

        // getItemMeta hands out a copy, so without this call the container change would be lost.
        item.setItemMeta(meta);

        // Cache the data
        if (!ids.isEmpty()) {
            // A later write whose list starts with the same ID replaces this entry.
            itemDataCache.put(ids.get(0), new ItemStackData(ids));
        }
    }

    /**
     * Split a stack and return the split portion
     */
    public ItemStack splitStack(ItemStack source, int amount) {
        // The split amount must lie between 1 and the source's amount; otherwise null comes back
        // and the source is untouched.
        if (source == null || amount <= 0 || amount > source.getAmount()) return null;

        // Get or create IDs
        List<String> sourceIds = getIndividualIds(source);
        if (sourceIds == null || sourceIds.isEmpty()) {
            assignIndividualIds(source);
            sourceIds = getIndividualIds(source);
        }

        // Covers a stored list shorter than the amount, which assignIndividualIds tops up with new
        // UUIDs.
        if (sourceIds.size() < source.getAmount()) {
            assignIndividualIds(source);
            sourceIds = getIndividualIds(source);
        }

        // Prepare split
        List<String> newStackIds = new ArrayList<>();
        List<String> remainingIds = new ArrayList<>();

        // The first amount IDs go to the new stack: with [a,b,c,d,e] and amount 2, the new stack
        // gets [a,b] and the source keeps [c,d,e].
        for (int i = 0; i < sourceIds.size(); i++) {
            if (i < amount) {
                newStackIds.add(sourceIds.get(i));
            } else {
                remainingIds.add(sourceIds.get(i));
            }
        }

        // Create new stack
        ItemStack newStack = source.clone();
        newStack.setAmount(amount);
        setIndividualIds(newStack, newStackIds);

        // Update source
        source.setAmount(source.getAmount() - amount);
        // The amount reaches zero only when the whole stack was split off; an empty remaining list
        // would be ignored by setIndividualIds, so the key is removed explicitly.
        if (source.getAmount() > 0) {
            setIndividualIds(source, remainingIds);
        } else {
            // Source is now empty, clear its IDs
            clearIds(source);
        }

        return newStack;
    }

    /**
     * Merge two stacks with ID management
     */
    public ItemStack mergeStacks(ItemStack base, ItemStack toMerge) {
        // Unmergeable or null input returns base unchanged, so the return value alone does not
        // show whether a merge happened.
        if (base == null || toMerge == null) return base;

        // Check if stacks can be merged (same type and similar meta)
        if (!canMerge(base, toMerge)) return base;

        // Get IDs from both stacks
        List<String> baseIds = getIndividualIds(base);
        List<String> mergeIds = getIndividualIds(toMerge);

        // Initialize if null
        if (baseIds == null) baseIds = new ArrayList<>();
        if (mergeIds == null) mergeIds = new ArrayList<>();

        // Generate IDs if missing
        if (baseIds.isEmpty()) {
            for (int i = 0; i < base.getAmount(); i++) {
                baseIds.add(UUID.randomUUID().toString());
            }
        }
        if (mergeIds.isEmpty()) {
            for (int i = 0; i < toMerge.getAmount(); i++) {
                mergeIds.add(UUID.randomUUID().toString());
            }
        }

        // Calculate how many can be merged
        int maxStack = base.getMaxStackSize();
        // Example with max 64, base 40 and toMerge 30: the total of 70 exceeds 64, so canAdd is
        // 24; base takes the first 24 merge IDs and amount 64, and toMerge keeps the other 6 IDs
        // and amount 6.
        int totalAmount = base.getAmount() + toMerge.getAmount();

        if (totalAmount <= maxStack) {
            // Can merge entirely
            baseIds.addAll(mergeIds);
            base.setAmount(totalAmount);
            setIndividualIds(base, baseIds);
            // The merged stack is emptied, as splitStack empties a fully split source
            toMerge.setAmount(0);
            clearIds(toMerge);
            return base;
        } else {
            // Partial merge
            int canAdd = maxStack - base.getAmount();

            // Add what we can
            for (int i = 0; i < canAdd; i++) {
                // Guards against a stored merge list shorter than canAdd, which would otherwise
                // index past its end.
                if (i < mergeIds.size()) {
                    baseIds.add(mergeIds.get(i));
                }
            }

            base.setAmount(maxStack);
            setIndividualIds(base, baseIds);

            // Update remaining stack
            List<String> remainingIds = new ArrayList<>();
            for (int i = canAdd; i < mergeIds.size(); i++) {
                remainingIds.add(mergeIds.get(i));
            }

            // The amount drops by canAdd whatever number of IDs actually moved.
            toMerge.setAmount(toMerge.getAmount() - canAdd);
            setIndividualIds(toMerge, remainingIds);

            return base;
        }
    }

    /**
     * Check if two items can be merged
     */
    public boolean canMerge(ItemStack item1, ItemStack item2) {
        if (item1 == null || item2 == null) return false;
        if (item1.getType() != item2.getType()) return false;

        // Compare meta
        ItemMeta meta1 = item1.getItemMeta();
        ItemMeta meta2 = item2.getItemMeta();

        // Same type with no meta on either side counts as mergeable.
        if (meta1 == null && meta2 == null) return true;
        if (meta1 == null || meta2 == null) return false;

        // Clones let the plugin keys be stripped without touching the real stacks, and the amounts
        // are set equal before comparison.
        ItemStack temp1 = item1.clone();
        ItemStack temp2 = item2.clone();

        temp1.setAmount(1);
        temp2.setAmount(1);

        ItemMeta tempMeta1 = temp1.getItemMeta();
        ItemMeta tempMeta2 = temp2.getItemMeta();

        if (tempMeta1 != null) {
            clearAllPluginKeys(tempMeta1.getPersistentDataContainer());
            temp1.setItemMeta(tempMeta1);
        }

        if (tempMeta2 != null) {
            clearAllPluginKeys(tempMeta2.getPersistentDataContainer());
            temp2.setItemMeta(tempMeta2);
        }

        // isSimilar compares type and meta, so after stripping, only vanilla and foreign data
        // decide the result.
        return temp1.isSimilar(temp2);
    }
    /**
     * Removes the key only when its value is stored as a string; a value of another type under
     * that key stays.
     */
    private void clearKey(PersistentDataContainer pdc, NamespacedKey key) {
        if (pdc.has(key, PersistentDataType.STRING)) {
            pdc.remove(key);
        }
    }

    /**
     * Each key is checked with the type it is expected to hold; a key holding a different type is
     * left in place and can make two items compare as different.
     */
    private void clearAllPluginKeys(PersistentDataContainer pdc) {
        // Clear all plugin-specific keys
        NamespacedKey itemIdKey = new NamespacedKey(plugin, "antidupe_id");
        NamespacedKey creationTimeKey = new NamespacedKey(plugin, "creation_time");
        NamespacedKey creatorKey = new NamespacedKey(plugin, "creator_uuid");
        NamespacedKey sourceKey = new NamespacedKey(plugin, "item_source");
        NamespacedKey legitimateKey = new NamespacedKey(plugin, "legitimate");

        if (pdc.has(stackIdsKey, PersistentDataType.STRING)) {
            pdc.remove(stackIdsKey);
        }

        if (pdc.has(itemIdKey, PersistentDataType.STRING)) {
            pdc.remove(itemIdKey);
        }
        if (pdc.has(creationTimeKey, PersistentDataType.LONG)) {
            pdc.remove(creationTimeKey);
        }
        if (pdc.has(creatorKey, PersistentDataType.STRING)) {
            pdc.remove(creatorKey);
        }
        if (pdc.has(sourceKey, PersistentDataType.STRING)) {
            pdc.remove(sourceKey);
        }
        if (pdc.has(legitimateKey, PersistentDataType.BYTE)) {
            pdc.remove(legitimateKey);
        }
    }
    /**
     * Check if an item stack has duplicate IDs
     */
    public boolean hasDuplicateIds(ItemStack item) {
        // For [a,b,a] the set holds 2 entries against 3 in the list, so the result is true.
        List<String> ids = getIndividualIds(item);
        if (ids == null || ids.isEmpty()) return false;

        Set<String> uniqueIds = new HashSet<>(ids);
        return uniqueIds.size() != ids.size();
    }

    /**
     * Count unique IDs in a stack
     */
    public int countUniqueIds(ItemStack item) {
        List<String> ids = getIndividualIds(item);
        if (ids == null || ids.isEmpty()) return 0;

        Set<String> uniqueIds = new HashSet<>(ids);
        return uniqueIds.size();
    }

    /**
     * Get the first ID in a stack (useful for tracking)
     */
    public String getPrimaryId(ItemStack item) {
        // The first ID is also the key under which setIndividualIds caches the list.
        List<String> ids = getIndividualIds(item);
        if (ids != null && !ids.isEmpty()) {
            return ids.get(0);
        }
        return null;
    }

    /**
     * Remove a specific ID from stack
     */
    public void removeId(ItemStack item, String idToRemove) {
        List<String> ids = getIndividualIds(item);
        if (ids == null || ids.isEmpty()) return;

        // List.remove(Object) removes only the first match, and the amount is then set to the list
        // size. If that was the last ID, the list is empty and neither the stored IDs nor the
        // amount change.
        ids.remove(idToRemove);
        if (!ids.isEmpty()) {
            setIndividualIds(item, ids);
            item.setAmount(ids.size());
        }
    }

    /**
     * Check if item contains a specific ID
     */
    public boolean containsId(ItemStack item, String id) {
        List<String> ids = getIndividualIds(item);
        if (ids == null || ids.isEmpty()) return false;

        return ids.contains(id);
    }

    /**
     * Clear cached data
     */
    public void clearCache() {
        // Only the in-memory snapshots are dropped; IDs stored on items stay.
        itemDataCache.clear();
    }

    /**
     * Validate stack integrity
     */
    public void validateStackIntegrity(ItemStack item) {
        if (item == null) return;

        List<String> ids = getIndividualIds(item);
        // Items without IDs are left alone; a mismatch is resolved by assignIndividualIds, which
        // trims extras from the end or appends new UUIDs.
        if (ids != null && ids.size() != item.getAmount()) {
            // Reassign IDs to fix mismatch
            assignIndividualIds(item);
        }
    }

    /**
     * Get detailed stack information
     */
    public Map<String, Integer> analyzeStack(ItemStack item) {
        // Keys map to counts, and the flags use 1 for true and 0 for false; an item without IDs
        // yields only status 0.
        Map<String, Integer> analysis = new HashMap<>();

        List<String> ids = getIndividualIds(item);
        if (ids == null || ids.isEmpty()) {
            analysis.put("status", 0);
            return analysis;
        }

        analysis.put("total_ids", ids.size());
        analysis.put("stack_amount", item.getAmount());
        // Each helper re-reads and parses the stored string rather than reusing ids.
        analysis.put("unique_ids", countUniqueIds(item));
        analysis.put("has_duplicates", hasDuplicateIds(item) ? 1 : 0);
        analysis.put("integrity", ids.size() == item.getAmount() ? 1 : 0);

        return analysis;
    }

    /**
     * Clear all IDs from an item
     */
    public void clearIds(ItemStack item) {
        // setItemMeta runs only when the key was present, so items without IDs are not rewritten.
        if (item == null || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();

        if (pdc.has(stackIdsKey, PersistentDataType.STRING)) {
            pdc.remove(stackIdsKey);
            item.setItemMeta(meta);
        }
    }

    /**
     * Transfer IDs from one stack to another
     */
    public void transferIds(ItemStack from, ItemStack to, int count) {
        // Moves IDs only; neither stack's amount changes, so the caller must adjust amounts to
        // match.
        if (from == null || to == null || count <= 0) return;

        List<String> fromIds = getIndividualIds(from);
        if (fromIds == null || fromIds.isEmpty()) return;

        // Asking for more IDs than the source holds moves nothing, so count never exceeds the list
        // size below and the min calls always yield count.
        if (fromIds.size() < count) return;

        List<String> toIds = getIndividualIds(to);
        if (toIds == null) toIds = new ArrayList<>();

        // Transfer IDs
        List<String> idsToTransfer = new ArrayList<>(fromIds.subList(0, Math.min(count, fromIds.size())));
        List<String> remainingFromIds = new ArrayList<>(fromIds.subList(Math.min(count, fromIds.size()), fromIds.size()));

        toIds.addAll(idsToTransfer);
        setIndividualIds(to, toIds);

        if (!remainingFromIds.isEmpty()) {
            setIndividualIds(from, remainingFromIds);
        } else {
            clearIds(from);
        }
    }

    /**
     * Create a stack with specific IDs
     */
    public ItemStack createStackWithIds(Material material, List<String> ids) {
        // The amount equals the number of IDs, and the stack carries no other meta.
        if (material == null || ids == null || ids.isEmpty()) return null;

        ItemStack item = new ItemStack(material, ids.size());
        setIndividualIds(item, ids);
        return item;
    }

    /**
     * Remove up to count IDs from the stack and return them
     */
    public List<String> extractIds(ItemStack item, int count) {
        // With 5 IDs, count 2 returns the first two and leaves 3 IDs with amount 3; count 7
        // returns all 5, clears the key and sets amount 0. The amount follows the remaining ID
        // count, not the old amount minus count.
        if (item == null || count <= 0) return new ArrayList<>();

        List<String> allIds = getIndividualIds(item);
        if (allIds == null || allIds.isEmpty()) return new ArrayList<>();

        int extractCount = Math.min(count, allIds.size());
        List<String> extracted = new ArrayList<>(allIds.subList(0, extractCount));
        List<String> remaining = new ArrayList<>(allIds.subList(extractCount, allIds.size()));

        // Update original stack
        if (!remaining.isEmpty()) {
            setIndividualIds(item, remaining);
            item.setAmount(remaining.size());
        } else {
            clearIds(item);
            item.setAmount(0);
        }

        return extracted;
    }
}
