package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;

/**
 * Listener for tracking items upgraded using smithing tables.
 * Preserves IDs when items are upgraded (e.g., Netherite upgrades, trims).
 */
public class SmithingListener implements Listener {

    private final ItemCheck plugin;

    public SmithingListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Tracks items upgraded using smithing tables.
     * Preserves ID if the base item had one (e.g., Netherite upgrade, trim applied).
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPrepareSmithing(PrepareSmithingEvent event) {
        // Get the result item from PrepareSmithingEvent
        ItemStack result = event.getResult();
        // With no matching recipe, the result is null or air and there is nothing to tag.
        if (result == null || result.getType() == Material.AIR) {
            return;
        }

        // Get the smithing inventory to extract base item
        SmithingInventory inventory = event.getInventory();
        // Slot 1 is read as the base item whose ID is carried over (0 is the template).
        ItemStack baseItem = inventory.getItem(1);

        if (baseItem == null || baseItem.getType() == Material.AIR) {
            return;
        }

        // Check if result item is valuable
        boolean isValuable = plugin.getItemTracker().isValuableItem(result.getType().name());
        if (!isValuable) {
            return;
        }

        // Check if base item had an ID (preserve it on upgrade)
        String baseId = plugin.getItemIDManager().getItemId(baseItem);
        // Only an existing ID is carried over here. A base item without an ID gets a new ID in the
        // click handler instead.
        if (baseId != null) {
            // Preserve the ID for the upgraded item
            plugin.getItemIDManager().setItemId(result, baseId);

            // Also preserve creator information
            UUID creator = plugin.getItemIDManager().getItemCreator(baseItem);
            // The creator is copied only when the base item has one recorded.
            if (creator != null) {
                plugin.getItemIDManager().setItemCreator(result, creator);
            }

            // Mark source as smithing upgrade
            plugin.getItemIDManager().setItemSource(result, "SMITHING_UPGRADE");

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] Smithing table upgrade prepared, preserving ID: " + baseId);
            }
        }
    }

    /**
     * Backup handler for smithing table item clicks.
     * Ensures proper ID assignment when items are taken from the result slot.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSmithingClick(InventoryClickEvent event) {
        // Check if this is a smithing inventory
        if (event.getInventory().getType() != InventoryType.SMITHING) {
            // This type check is what allows the SmithingInventory cast further down.
            return;
        }

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Check if the clicked slot is slot 3
        if (event.getSlot() != 3) {
            // Slot 3 is the result slot. Clicks on any other slot are ignored.
            return;
        }

        ItemStack result = event.getCurrentItem();
        if (result == null || result.getType() == Material.AIR) {
            return;
        }

        // The instanceof check above guarantees this cast succeeds.
        Player player = (Player) event.getWhoClicked();
        SmithingInventory inventory =
            (SmithingInventory) event.getInventory();
        ItemStack baseItem = inventory.getItem(1);

        if (baseItem == null || baseItem.getType() == Material.AIR) {
            return;
        }

        // Check if the result item is valuable
        boolean isValuable = plugin.getItemTracker().isValuableItem(result.getType().name());
        if (!isValuable) {
            return;
        }

        // Preserve ID from base item if it exists
        String baseId = plugin.getItemIDManager().getItemId(baseItem);
        if (baseId != null) {
            // Copy the base item's data onto the result
            plugin.getItemIDManager().setItemId(result, baseId);
            // The source is set after copyItemData, so the result ends up marked SMITHING_UPGRADE
            // whatever the copy brought over.
            plugin.getItemIDManager().copyItemData(baseItem, result);
            plugin.getItemIDManager().setItemSource(result, "SMITHING_UPGRADE");

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() +
                    " upgraded item via smithing table, preserved ID: " + baseId);
            }
        } else {
            // If base item didn't have ID, assign new one
            String newId = plugin.getItemIDManager().getOrCreateItemId(result);
            // For a result that gets a new ID, the creator is the player who took it from the
            // table.
            plugin.getItemIDManager().setItemCreator(result, player.getUniqueId());
            plugin.getItemIDManager().setItemSource(result, "SMITHING_UPGRADE");

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() +
                    " upgraded item via smithing table, assigned new ID: " + newId);
            }
        }
    }
}
