package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listener for tracking valuable items dropped by killed mobs.
 */
public class MobDropListener implements Listener {

    private final ItemCheck plugin;

    public MobDropListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Handles valuable items dropped by killed mobs.
     * Assigns unique IDs if the killer is not in creative mode.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // Check if killer exists and is a player
        if (event.getEntity().getKiller() == null) {
            // Deaths without a player killer, such as environmental or mob kills, are not tracked.
            return;
        }

        Player killer = event.getEntity().getKiller();

        // Check creative mode exemption
        if (killer.getGameMode() == GameMode.CREATIVE) {
            // Skip ID assignment in creative mode
            return;
        }

        // Get all drops from the mob
        List<ItemStack> drops = event.getDrops();

        // Process each dropped item
        for (ItemStack drop : drops) {
            // The drops list may contain null or air entries.
            if (drop == null || drop.getType() == Material.AIR) {
                continue;
            }

            // Check if this is a valuable item
            boolean isValuable = plugin.getItemTracker().isValuableItem(drop.getType().name());
            if (!isValuable) {
                continue;
            }

            // Stackable items get one ID per item
            if (plugin.getItemIDManager().isStackable(drop)) {
                // Handle stackable items
                List<String> individualIds = new ArrayList<>();

                // Generate individual IDs for each item
                for (int i = 0; i < drop.getAmount(); i++) {
                    // Each unit gets its own random UUID, so a drop of 3 gets 3 IDs.
                    individualIds.add(UUID.randomUUID().toString());
                }

                // Store the IDs
                plugin.getItemIDManager().getStackedItemManager().setIndividualIds(drop, individualIds);

                // Set creator and source
                plugin.getItemIDManager().setItemCreator(drop, killer.getUniqueId());
                // The creator is the killing player and the source marks the drop as coming from a
                // mob.
                plugin.getItemIDManager().setItemSource(drop, "MOB_DROP");

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + killer.getName() + " killed " + event.getEntityType() +
                        ", dropped stackable " + drop.getType() + " x" + drop.getAmount() + " with " +
                        individualIds.size() + " IDs");
                }
            } else {
                // Handle non-stackable items
                String uniqueId = UUID.randomUUID().toString();
                // A fresh UUID is set directly rather than through getOrCreateItemId, so every
                // tracked drop gets a new ID.
                plugin.getItemIDManager().setItemId(drop, uniqueId);
                plugin.getItemIDManager().setItemCreator(drop, killer.getUniqueId());
                plugin.getItemIDManager().setItemSource(drop, "MOB_DROP");

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + killer.getName() + " killed " + event.getEntityType() +
                        ", dropped " + drop.getType() + " with ID: " + uniqueId);
                }
            }
        }
    }

    /**
     * Tracks wool sheared from entities.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerShearEntity(PlayerShearEntityEvent event) {
        Player player = event.getPlayer();

        // Check creative mode exemption
        if (player.getGameMode() == GameMode.CREATIVE) {
            // Shearing in creative mode assigns no IDs.
            return;
        }

        // After shearing, items will drop near the entity
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Find nearby wool items that were just dropped
            Location sheepLoc = event.getEntity().getLocation();
            // The search runs 2 ticks after the event, around wherever the sheared entity is at
            // that moment. The 3.0 half-extents give a box 6 blocks across on each axis.
            Collection<Entity> nearbyEntities =
                sheepLoc.getWorld().getNearbyEntities(sheepLoc, 3.0, 3.0, 3.0);

            // Every item entity in the box is considered, not only the ones this shear produced.
            // Any untagged valuable wool nearby is credited to this player.
            for (Entity entity : nearbyEntities) {
                if (!(entity instanceof Item itemEntity)) {
                    continue;
                }

                ItemStack item = itemEntity.getItemStack();
                if (item == null || item.getType() == Material.AIR) {
                    continue;
                }

                // Check if it's wool
                if (item.getType() == Material.WHITE_WOOL || item.getType().name().endsWith("_WOOL")) {
                    boolean isValuable = plugin.getItemTracker().isValuableItem(item.getType().name());
                    if (!isValuable) {
                        continue;
                    }

                    // Check if item already has ID
                    String existingId = plugin.getItemIDManager().getItemId(item);
                    // Items that already carry an item ID are skipped, so repeated shearing nearby
                    // does not re-tag them.
                    if (existingId == null) {
                        // Handle stackable items
                        if (plugin.getItemIDManager().isStackable(item)) {
                            plugin.getItemIDManager().ensureStackedIds(item);
                            plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
                            plugin.getItemIDManager().setItemSource(item, "SHEARED");

                            if (plugin.isDebugMode()) {
                                plugin.getLogger().info("[Debug] " + player.getName() + " sheared wool, assigned IDs");
                            }
                        } else {
                            String newId = plugin.getItemIDManager().getOrCreateItemId(item);
                            plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
                            plugin.getItemIDManager().setItemSource(item, "SHEARED");

                            if (plugin.isDebugMode()) {
                                plugin.getLogger().info("[Debug] " + player.getName() + " sheared item with ID: " + newId);
                            }
                        }
                    }
                }
            }
        }, 2L); // Delay 2 ticks to ensure items are fully dropped
    }
}
