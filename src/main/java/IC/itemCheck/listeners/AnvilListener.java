package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Carries item IDs from anvil inputs onto the result, but only when the result's material counts
 * as valuable.
 */
public class AnvilListener implements Listener {

    private final ItemCheck plugin;

    public AnvilListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Handle when items are placed in anvil
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        // Writes IDs onto the prepared result before the player takes it.
        AnvilInventory inventory = event.getInventory();
        ItemStack result = event.getResult();

        // If no result, nothing to do
        if (result == null || result.getType() == Material.AIR) {
            return;
        }

        ItemStack firstItem = inventory.getItem(0);
        ItemStack secondItem = inventory.getItem(1);

        // Need an item in the first slot
        if (firstItem == null || firstItem.getType() == Material.AIR) {
            return;
        }

        // Whether the item is valuable is judged by the result's material name, not by the inputs.
        boolean isValuable = plugin.getItemTracker().isValuableItem(result.getType().name());
        if (!isValuable) {
            // Not tracking non-valuable items in anvils
            return;
        }

        // Handle the specific case
        if (secondItem != null && secondItem.getType() != Material.AIR
                && firstItem.getType() == secondItem.getType()) {
            // Same type - stacking/combining
            handleItemCombining(firstItem, secondItem, result);
        } else {
            // Single item or different second item - renamed/repaired
            handleItemRenaming(firstItem, result);
        }
    }

    /**
     * Handle when result is taken from anvil
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAnvilClick(InventoryClickEvent event) {
        if (event.getInventory().getType() != InventoryType.ANVIL) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Check if they clicked the anvil's result slot (raw slot 2)
        if (event.getRawSlot() != 2) {
            return;
        }

        ItemStack result = event.getCurrentItem();
        if (result == null || result.getType() == Material.AIR) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        AnvilInventory inventory = (AnvilInventory) event.getInventory();
        ItemStack firstItem = inventory.getItem(0);
        ItemStack secondItem = inventory.getItem(1);

        if (firstItem == null || firstItem.getType() == Material.AIR) {
            return;
        }

        // Check if result is valuable
        boolean isValuable = plugin.getItemTracker().isValuableItem(result.getType().name());
        if (!isValuable) {
            return;
        }

        // Handle combining
        if (secondItem != null && secondItem.getType() != Material.AIR
                && firstItem.getType() == secondItem.getType()) {
            // This is a valid combine
            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() + " combined items in anvil: " + result.getType());
            }
        } else {
            // Otherwise treat it as renamed/repaired
            String previousId = plugin.getItemIDManager().getItemId(firstItem);
            if (previousId != null) {
                // Preserve the ID through the rename/repair
                plugin.getItemIDManager().setItemId(result, previousId);
                plugin.getItemIDManager().copyItemData(firstItem, result);

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + player.getName() + " renamed/repaired item in anvil, preserved ID: " + previousId);
                }
            }
        }
    }

    /**
     * Handle item combining in anvil
     */
    private void handleItemCombining(ItemStack first, ItemStack second, ItemStack result) {
        // Check if either item had an ID
        String firstId = plugin.getItemIDManager().getItemId(first);
        String secondId = plugin.getItemIDManager().getItemId(second);

        // Use the first item's ID if it has one, otherwise use second's ID
        if (firstId != null) {
            plugin.getItemIDManager().setItemId(result, firstId);

            // Preserve creator info
            UUID creator = plugin.getItemIDManager().getItemCreator(first);
            if (creator != null) {
                plugin.getItemIDManager().setItemCreator(result, creator);
            }

            plugin.getItemIDManager().setItemSource(result, "ANVIL_COMBINE");

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] Anvil combining items, using first item ID: " + firstId);
            }
        } else if (secondId != null) {
            plugin.getItemIDManager().setItemId(result, secondId);

            // Preserve creator info
            UUID creator = plugin.getItemIDManager().getItemCreator(second);
            if (creator != null) {
                plugin.getItemIDManager().setItemCreator(result, creator);
            }

            plugin.getItemIDManager().setItemSource(result, "ANVIL_COMBINE");

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] Anvil combining items, using second item ID: " + secondId);
            }
        }
    }

    /**
     * Handle item renaming/repairing in anvil
     */
    private void handleItemRenaming(ItemStack source, ItemStack result) {
        // Check if source is stackable
        if (plugin.getItemIDManager().isStackable(source)) {
            // Handle stackable items
            List<String> sourceIds = plugin.getItemIDManager().getStackedIds(source);

            if (sourceIds != null && !sourceIds.isEmpty()) {
                // When renaming a stack, preserve all IDs in the new stack
                List<String> resultIds = new ArrayList<>(sourceIds);

                // Apply the IDs to the result
                plugin.getItemIDManager().getStackedItemManager().setIndividualIds(result, resultIds);
                plugin.getItemIDManager().copyItemData(source, result);
                // The source label is set last, after the item data has been copied.
                plugin.getItemIDManager().setItemSource(result, "ANVIL_RENAME");

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Anvil renaming stackable item, preserved " + resultIds.size() + " IDs");
                }
            }
        } else {
            // Handle non-stackable items
            String sourceId = plugin.getItemIDManager().getItemId(source);

            if (sourceId != null) {
                // Preserve the ID from the source item
                plugin.getItemIDManager().setItemId(result, sourceId);
                plugin.getItemIDManager().copyItemData(source, result);
                plugin.getItemIDManager().setItemSource(result, "ANVIL_RENAME");

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Anvil renaming item, preserved ID: " + sourceId);
                }
            }
        }
    }
}
