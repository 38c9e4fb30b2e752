/*
 * On each player death, logs every valuable dropped stack as a DROP transaction from DEATH to
 * GROUND, once for each of its item IDs. It also remembers which player dropped each ID and when.
 * checkDeathItemRecovery, given a picked-up item, removes its IDs and, in debug mode, names the
 * player who died. Entries older than five minutes are pruned at the start of each death, so the
 * map shrinks only on deaths and recoveries.
 */
package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.transaction.Transaction;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Logs valuable items dropped on a player's death as lost by that player, so a pickup by someone
 * else is not taken for a duplicate, and notes their recovery.
 */
public class DeathTrackingListener implements Listener {

    private final ItemCheck plugin;
    // Item ID -> who dropped it on death and when; dropped items despawn after five minutes
    private final Map<String, DeathDrop> deathItems = new ConcurrentHashMap<>();

    private record DeathDrop(String owner, long time) {
    }

    public DeathTrackingListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority runs after other handlers have changed the drop list, so the logged drops
     * are the final ones.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        long now = System.currentTimeMillis();
        // 300000 ms is five minutes. Old entries are pruned before this death's IDs are added, so
        // the new entries are never pruned at once.
        deathItems.values().removeIf(drop -> now - drop.time() > 300000L);

        for (ItemStack drop : event.getDrops()) {
            if (drop == null || drop.getType().isAir()) {
                continue;
            }
            // Only materials that ItemTracker counts as valuable are logged; other drops are
            // neither logged nor remembered.
            if (!plugin.getItemTracker().isValuableItem(drop.getType().name())) {
                continue;
            }

            // A stack gives one transaction per unit ID, so 16 tracked units give 16 entries. An
            // item with no ID logs nothing.
            for (String itemId : getIds(drop)) {
                plugin.getTransactionLogger().logTransaction(
                        player,
                        Transaction.TransactionType.DROP,
                        itemId,
                        drop,
                        "DEATH",
                        "GROUND"
                );
                // If a later death drops the same ID, its owner and time overwrite the earlier
                // ones.
                deathItems.put(itemId, new DeathDrop(player.getName(), now));
            }

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() + " died and dropped " + drop.getType() +
                        " x" + drop.getAmount());
            }
        }
    }

    /**
     * Forgets the item's IDs once it is picked up after a death.
     */
    public void checkDeathItemRecovery(Player player, ItemStack item) {
        for (String itemId : getIds(item)) {
            // remove both looks up and forgets the ID, so a second pickup of the same ID finds
            // nothing.
            DeathDrop drop = deathItems.remove(itemId);
            if (drop != null && plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() + " recovered " + item.getType() +
                        " (ID: " + itemId + ") dropped on death by " + drop.owner());
            }
        }
    }

    private List<String> getIds(ItemStack item) {
        // Stackable items are identified by their per-unit IDs, others by their single ID. A
        // missing ID gives an empty list, so callers can loop without a null check.
        if (plugin.getItemIDManager().isStackable(item)) {
            List<String> ids = plugin.getItemIDManager().getStackedIds(item);
            return ids != null ? ids : Collections.emptyList();
        }
        String itemId = plugin.getItemIDManager().getItemId(item);
        return itemId != null ? Collections.singletonList(itemId) : Collections.emptyList();
    }
}
