package IC.itemCheck.utils;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.core.StackedItemManager;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Reads and writes the plugin's persistent data on items: the ID of a single item, its creation
 * time, creator and source. Per-unit IDs of stacks are handed on to the StackedItemManager.
 */
public class ItemIDManager {

    private final StackedItemManager stackedItemManager;
    private final NamespacedKey idKey;
    private final NamespacedKey creationTimeKey;
    private final NamespacedKey creatorKey;
    private final NamespacedKey sourceKey;

    public ItemIDManager(ItemCheck plugin) {
        this.stackedItemManager = new StackedItemManager(plugin);
        // Same key names as StackedItemManager strips when comparing stacks.
        this.idKey = new NamespacedKey(plugin, "antidupe_id");
        this.creationTimeKey = new NamespacedKey(plugin, "creation_time");
        this.creatorKey = new NamespacedKey(plugin, "creator_uuid");
        this.sourceKey = new NamespacedKey(plugin, "item_source");
    }

    public String getItemId(ItemStack item) {
        return get(item, idKey, PersistentDataType.STRING);
    }

    public void setItemId(ItemStack item, String id) {
        set(item, idKey, PersistentDataType.STRING, id);
    }

    /**
     * Returns the item's ID. An item without one gets a new ID and its creation time.
     */
    public String getOrCreateItemId(ItemStack item) {
        String id = getItemId(item);
        if (id != null) return id;

        id = generateUniqueId();
        ItemMeta meta = getMeta(item);
        if (meta == null) return id;

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(idKey, PersistentDataType.STRING, id);
        pdc.set(creationTimeKey, PersistentDataType.LONG, System.currentTimeMillis());
        item.setItemMeta(meta);
        return id;
    }

    public String generateUniqueId() {
        return UUID.randomUUID().toString();
    }

    public void setItemCreator(ItemStack item, UUID creator) {
        set(item, creatorKey, PersistentDataType.STRING, creator.toString());
    }

    public UUID getItemCreator(ItemStack item) {
        String creator = get(item, creatorKey, PersistentDataType.STRING);
        return creator != null ? UUID.fromString(creator) : null;
    }

    public void setItemSource(ItemStack item, String source) {
        set(item, sourceKey, PersistentDataType.STRING, source);
    }

    /**
     * Copies creator, source and creation time. The ID itself is not copied; values missing on
     * the source leave the target's values as they are.
     */
    public void copyItemData(ItemStack from, ItemStack to) {
        if (from == null || !from.hasItemMeta()) return;
        ItemMeta toMeta = getMeta(to);
        if (toMeta == null) return;

        PersistentDataContainer source = from.getItemMeta().getPersistentDataContainer();
        PersistentDataContainer target = toMeta.getPersistentDataContainer();
        copy(source, target, creatorKey, PersistentDataType.STRING);
        copy(source, target, sourceKey, PersistentDataType.STRING);
        copy(source, target, creationTimeKey, PersistentDataType.LONG);
        to.setItemMeta(toMeta);
    }

    public boolean isStackable(ItemStack item) {
        return item != null && item.getMaxStackSize() > 1;
    }

    public StackedItemManager getStackedItemManager() {
        return stackedItemManager;
    }

    /**
     * The per-unit IDs of a stack, or null when it has none.
     */
    public List<String> getStackedIds(ItemStack item) {
        return stackedItemManager.getIndividualIds(item);
    }

    public void ensureStackedIds(ItemStack item) {
        stackedItemManager.assignIndividualIds(item);
    }

    public void validateStackIntegrity(ItemStack item) {
        stackedItemManager.validateStackIntegrity(item);
    }

    // An item without meta gets a fresh one from the item factory, as StackedItemManager does.
    private ItemMeta getMeta(ItemStack item) {
        if (item == null) return null;
        return item.hasItemMeta() ? item.getItemMeta() : Bukkit.getItemFactory().getItemMeta(item.getType());
    }

    private <P, C> C get(ItemStack item, NamespacedKey key, PersistentDataType<P, C> type) {
        if (item == null || !item.hasItemMeta()) return null;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        return pdc.has(key, type) ? pdc.get(key, type) : null;
    }

    private <P, C> void set(ItemStack item, NamespacedKey key, PersistentDataType<P, C> type, C value) {
        ItemMeta meta = getMeta(item);
        if (meta == null) return;
        meta.getPersistentDataContainer().set(key, type, value);
        item.setItemMeta(meta);
    }

    private <P, C> void copy(PersistentDataContainer from, PersistentDataContainer to,
                             NamespacedKey key, PersistentDataType<P, C> type) {
        if (from.has(key, type)) {
            to.set(key, type, from.get(key, type));
        }
    }
}
