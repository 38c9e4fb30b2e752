package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener that keeps item IDs intact when hoppers move or pick up valuable items.
 */
public class HopperListener implements Listener {

    private final ItemCheck plugin;

    public HopperListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Marks items when moved by hoppers to ensure they maintain their metadata.
     * Ensures stackable items keep their stacked_ids.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        ItemStack item = event.getItem();

        // Nothing to tag when the moved slot holds no item or only air.
        if (item == null || item.getType() == Material.AIR) {
            return;
        }

        // Check if this is a valuable item
        if (!plugin.getItemTracker().isValuableItem(item.getType().name())) {
            return;
        }

        // For stackable items, ensure they have stacked_ids
        if (plugin.getItemIDManager().isStackable(item)) {
            // Stackable items carry a list with one ID per unit instead of a single item ID. A
            // null or empty list means no IDs are recorded yet.
            List<String> sourceIds = plugin.getItemIDManager().getStackedIds(item);
            if (sourceIds != null && !sourceIds.isEmpty()) {
                // Ensure integrity before moving
                plugin.getItemIDManager().validateStackIntegrity(item);

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Hopper moving stackable item: " + item.getType() +
                        " x" + item.getAmount() + " with " + sourceIds.size() + " IDs");
                }
            } else {
                // Missing IDs, recover them
                plugin.getItemIDManager().ensureStackedIds(item);
            }
        } else {
            // For non-stackable, ensure single ID
            String itemId = plugin.getItemIDManager().getItemId(item);
            // Only an item with no ID gets a new one and a source. An item that already has an ID
            // keeps its earlier source.
            if (itemId == null) {
                // Item has no ID, generate new one
                itemId = plugin.getItemIDManager().getOrCreateItemId(item);
                // The source is set only together with a newly created ID, so it records the first
                // hopper move the item went through.
                plugin.getItemIDManager().setItemSource(item, "HOPPER_TRANSFER");
                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Hopper moving item without ID, assigned: " + itemId);
                }
            } else {
                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Hopper moving item with ID: " + itemId);
                }
            }
        }
        // getItem() is a copy, so the edited stack is handed back to be moved
        event.setItem(item);
    }

    /**
     * Handles items picked up by hoppers from the ground.
     * Moves stacked_ids onto a matching stack in the hopper.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        // The picked-up stack is read from the item entity that the hopper collected.
        ItemStack item = event.getItem().getItemStack();

        if (item == null || item.getType() == Material.AIR) {
            return;
        }

        // Check if this is a valuable item
        if (!plugin.getItemTracker().isValuableItem(item.getType().name())) {
            return;
        }

        // For stackable items, ensure they have stacked_ids
        if (plugin.getItemIDManager().isStackable(item)) {
            List<String> stackIds = plugin.getItemIDManager().getStackedIds(item);

            // The list is read again after ensureStackedIds, because the earlier reference was
            // null or empty.
            if (stackIds == null || stackIds.isEmpty()) {
                plugin.getItemIDManager().ensureStackedIds(item);
                stackIds = plugin.getItemIDManager().getStackedIds(item);
            }

            // Move IDs onto an existing stack of the same type in the hopper
            if (stackIds != null) {
                // Find existing stack of same item type
                List<ItemStack> destContents = new ArrayList<>();
                // Stacks in the hopper are matched by material type only. Null slots are skipped.
                for (ItemStack content : event.getInventory().getContents()) {
                    if (content != null && content.getType() == item.getType()) {
                        destContents.add(content);
                    }
                }

                for (ItemStack dest : destContents) {
                    // Full stacks are passed over. The first matching stack with room receives the
                    // IDs.
                    if (dest.getAmount() < dest.getMaxStackSize()) {
                        // For example, with a max stack of 64 and a destination holding 60, the
                        // space is 4. A pickup of 10 then moves 4 IDs.
                        int spaceAvailable = dest.getMaxStackSize() - dest.getAmount();
                        int amountToMove = Math.min(spaceAvailable, item.getAmount());

                        if (amountToMove > 0) {
                            // Get destination IDs
                            List<String> destIds = plugin.getItemIDManager().getStackedIds(dest);
                            if (destIds == null) {
                                destIds = new ArrayList<>();
                            }

                            // Move IDs to destination
                            List<String> idsToMove = new ArrayList<>();
                            // The loop is bounded by both the amount and the list size, so a list
                            // shorter than the stack does not overrun. With amountToMove 4 and
                            // only 2 IDs, 2 are moved.
                            for (int i = 0; i < amountToMove && i < stackIds.size(); i++) {
                                idsToMove.add(stackIds.get(i));
                            }
                            destIds.addAll(idsToMove);

                            // Update destination with IDs
                            plugin.getItemIDManager().getStackedItemManager().setIndividualIds(dest, destIds);

                            // Remove moved IDs from source
                            stackIds.subList(0, Math.min(amountToMove, stackIds.size())).clear();
                            // Only one destination stack is updated per pickup. Any IDs left over
                            // stay in stackIds.
                            break;
                        }
                    }
                }
            }

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] Hopper picked up stackable item: " + item.getType() +
                    " x" + item.getAmount());
            }
        } else {
            // For non-stackable, ensure single ID
            String itemId = plugin.getItemIDManager().getItemId(item);
            if (itemId == null) {
                itemId = plugin.getItemIDManager().getOrCreateItemId(item);
                plugin.getItemIDManager().setItemSource(item, "HOPPER_PICKUP");
            }
            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] Hopper picked up item with ID: " + itemId);
            }
        }
    }
}
