/*
 * Gives every valuable item caught by fishing a fresh identity, with the fisher as creator and
 * source "FISHING". Only successful catches of a dropped item entity are handled. A stackable
 * catch gets one random UUID per unit, and any other catch gets a single UUID. The changed stack
 * is then set back on the item entity the player reels in.
 */
package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as an event listener. It keeps no state between catches.
 */
public class FishingListener implements Listener {

    private final ItemCheck plugin;

    public FishingListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Check if fish was caught
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        // A catch that is not an item entity, such as a hooked mob, is ignored.
        if (!(event.getCaught() instanceof Item)) return;

        Player player = event.getPlayer();
        Item caughtItem = (Item) event.getCaught();
        ItemStack item = caughtItem.getItemStack();

        if (item == null || item.getType() == Material.AIR) return;

        // Check if valuable item
        boolean isValuable = plugin.getItemTracker()
                .isValuableItem(item.getType().name());

        // Catches whose material name is not valuable get no ID.
        if (!isValuable) return;

        // Assign ID to caught item
        if (plugin.getItemIDManager().isStackable(item)) {
            // Handle stackable items
            List<String> individualIds = new ArrayList<>();
            // Produces one new ID per unit of the stack; for example, an amount of 3 gives 3
            // UUIDs. Any IDs the stack already had are not reused.
            for (int i = 0; i < item.getAmount(); i++) {
                individualIds.add(UUID.randomUUID().toString());
            }

            // Set IDs to the item
            plugin.getItemIDManager().getStackedItemManager().setIndividualIds(item, individualIds);
            // The creator is the player holding the rod, read from the event.
            plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
            plugin.getItemIDManager().setItemSource(item, "FISHING");

            // Update Item entity with modified ItemStack
            caughtItem.setItemStack(item);

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() +
                        " caught stackable item via fishing: " + item.getType() +
                        " x" + item.getAmount() + " with " + individualIds.size() + " IDs");
            }
        } else {
            // Handle non-stackable items - assign unique ID
            String uniqueId = UUID.randomUUID().toString();
            // A non-stackable catch always gets a new random UUID, even if it already carried an
            // ID.
            plugin.getItemIDManager().setItemId(item, uniqueId);
            plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
            plugin.getItemIDManager().setItemSource(item, "FISHING");

            // Update Item entity with modified ItemStack
            caughtItem.setItemStack(item);

            // Logs the assigned ID only when debug mode is on.
            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() +
                        " caught item via fishing: " + item.getType() + " with ID: " + uniqueId);
            }
        }
    }
}
