package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for tracking items obtained through villager trading.
 */
public class VillagerTradeListener implements Listener {

    private final ItemCheck plugin;

    public VillagerTradeListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Tracks items obtained through villager trading.
     * Assigns unique IDs to valuable traded items.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVillagerTrade(InventoryClickEvent event) {
        // Check if this is a merchant inventory
        if (event.getInventory().getType() != InventoryType.MERCHANT) {
            return;
        }

        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }

        // Check if the clicked slot is the result slot (raw slot 2)
        if (event.getRawSlot() != 2) {
            return;
        }

        // The instanceof check above guarantees this cast succeeds.
        Player player = (Player) event.getWhoClicked();
        ItemStack result = event.getCurrentItem();

        if (result == null || result.getType() == Material.AIR) {
            return;
        }

        // Check if this is a valuable item
        boolean isValuable = plugin.getItemTracker().isValuableItem(result.getType().name());
        if (!isValuable) {
            return;
        }

        // The trade empties the result slot's stack, so its type is read now
        Material resultType = result.getType();
        // Slots that already hold this type with no ID at all are not taken for traded items
        List<Integer> untaggedBefore = new ArrayList<>();
        ItemStack[] contentsBefore = player.getInventory().getContents();
        for (int i = 0; i < contentsBefore.length; i++) {
            ItemStack item = contentsBefore[i];
            if (item != null && item.getType() == resultType && plugin.getItemIDManager().getItemId(item) == null
                    && plugin.getItemIDManager().getStackedIds(item) == null) {
                untaggedBefore.add(i);
            }
        }

        // We'll handle the item assignment after the trade completes
        // by checking the player's cursor or inventory in the next tick
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Check if the item is on the player's cursor
            ItemStack tradedItem = player.getItemOnCursor();
            // The task runs one tick later, once the trade has been applied. The cursor is checked
            // first, and only the material type is compared with the result's type read at click
            // time.
            if (tradedItem != null && tradedItem.getType() == resultType) {
                assignTradeIds(tradedItem, player);
            } else {
                // If not on cursor, check player's inventory for the traded items
                // that don't have an ID yet
                ItemStack[] contents = player.getInventory().getContents();
                for (int i = 0; i < contents.length; i++) {
                    ItemStack item = contents[i];
                    // As a fallback, every inventory stack of the same type with no item ID, outside
                    // the slots untagged before the trade, is taken to be traded: a shift-click
                    // fills several.
                    if (item != null && item.getType() == resultType && !untaggedBefore.contains(i)) {
                        String existingId = plugin.getItemIDManager().getItemId(item);
                        if (existingId == null) {
                            assignTradeIds(item, player);
                        }
                    }
                }
            }
        }, 1L); // Delay 1 tick to ensure trade has completed
    }

    /**
     * Assigns unique IDs to a traded item.
     *
     * @param item the traded item stack
     * @param player the player who traded
     */
    private void assignTradeIds(ItemStack item, Player player) {
        // Handle stackable items
        if (plugin.getItemIDManager().isStackable(item)) {
            // IDs are assigned only when none are recorded, so running this again on the same
            // stack keeps its existing IDs; units added to it since get IDs of their own.
            List<String> existingIds = plugin.getItemIDManager().getStackedIds(item);

            // Only assign IDs if they don't already exist
            if (existingIds == null || existingIds.isEmpty()) {
                List<String> individualIds = new ArrayList<>();

                // Generate individual IDs for each item in the stack
                for (int i = 0; i < item.getAmount(); i++) {
                    // Each unit gets its own random UUID, so a stack of 12 gets 12 IDs.
                    individualIds.add(UUID.randomUUID().toString());
                }

                // Store the IDs
                plugin.getItemIDManager().getStackedItemManager().setIndividualIds(item, individualIds);

                // Set creator to the player who traded
                plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());

                // Mark the source as villager trade
                plugin.getItemIDManager().setItemSource(item, "VILLAGER_TRADE");

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + player.getName() +
                        " traded with villager for stackable item: " + item.getType() +
                        " x" + item.getAmount() + " with " + individualIds.size() + " IDs");
                }
            } else {
                plugin.getItemIDManager().ensureStackedIds(item);
            }
        } else {
            // Handle non-stackable items
            String existingId = plugin.getItemIDManager().getItemId(item);

            // Only assign ID if it doesn't already have one
            if (existingId == null) {
                // A fresh random UUID is used, and only for items that have no ID yet.
                String uniqueId = UUID.randomUUID().toString();
                plugin.getItemIDManager().setItemId(item, uniqueId);

                // Set creator to the player who traded
                plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());

                // Mark the source as villager trade
                plugin.getItemIDManager().setItemSource(item, "VILLAGER_TRADE");

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + player.getName() +
                        " traded with villager for item: " + item.getType() +
                        " with ID: " + uniqueId);
                }
            }
        }
    }
}
