/*
 * Keeps the identity of valuable items through enchanting. The IDs are read when the event fires
 * and written back one tick later, after the enchantment has been applied to the same ItemStack
 * reference. A stack with IDs gets a copy of its list reapplied. A stack without IDs gets new ones
 * through ensureStackedIds. A single item keeps its ID, or gets one created on the spot. Every
 * path marks the source "ENCHANTED". The enchanter is set as creator only when the item had no IDs
 * before.
 */
package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Tracks items through enchanting
 * ID will not change after enchanting
 */
public class EnchantingListener implements Listener {

    private final ItemCheck plugin;

    public EnchantingListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR with ignoreCancelled runs only for enchantments that will actually happen, after
     * other handlers have decided.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        ItemStack item = event.getItem();

        if (item == null || item.getType() == Material.AIR) return;

        // Check if valuable item
        boolean isValuable = plugin.getItemTracker()
                .isValuableItem(item.getType().name());

        // Items whose material name is not valuable are left untouched.
        if (!isValuable) return;

        // Handle stackable items
        if (plugin.getItemIDManager().isStackable(item)) {
            // Get existing IDs before enchanting
            List<String> existingIds = plugin.getItemIDManager().getStackedIds(item);

            // An empty list is treated like a missing one, so those items go to the branch that
            // assigns new IDs.
            if (existingIds != null && !existingIds.isEmpty()) {
                // Copy IDs for later use
                List<String> newIds = new ArrayList<>(existingIds);

                // Re-apply all IDs after enchanting
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Runs a tick after the event and reapplies the list copied at event time, so
                    // the stack keeps every ID it had.
                    plugin.getItemIDManager().getStackedItemManager().setIndividualIds(item, newIds);
                    plugin.getItemIDManager().setItemSource(item, "ENCHANTED");

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] " + player.getName() +
                                " enchanted stackable item, preserved " + newIds.size() + " IDs");
                    }
                }, 1L);
            } else {
                // No existing IDs, assign new ones
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Creation is deferred, unlike the single-item branch, so the new IDs are
                    // written onto the stack only after it has been enchanted.
                    plugin.getItemIDManager().ensureStackedIds(item);
                    plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
                    plugin.getItemIDManager().setItemSource(item, "ENCHANTED");

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] " + player.getName() +
                                " enchanted item without IDs, assigned new IDs");
                    }
                }, 1L);
            }
        } else {
            // Handle single item
            String existingId = plugin.getItemIDManager().getItemId(item);
            // When the item has no ID, one is created now and the enchanter is recorded as
            // creator. Items that already had an ID keep their original creator.
            if (existingId == null) {
                // Assign new ID if none exists
                existingId = plugin.getItemIDManager().getOrCreateItemId(item);
                plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
            }

            // Re-apply ID after enchanting
            String itemId = existingId;
            // Writes the same ID back a tick later, once the enchantment has been applied to the
            // same ItemStack.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                plugin.getItemIDManager().setItemId(item, itemId);
                plugin.getItemIDManager().setItemSource(item, "ENCHANTED");

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + player.getName() +
                            " enchanted item with ID: " + itemId);
                }
            }, 1L);
        }
    }
}
