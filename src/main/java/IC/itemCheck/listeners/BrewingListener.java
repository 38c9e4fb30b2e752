/*
 * Follows valuable potions through a brew so they keep their item IDs. Clicks in a brewing stand
 * record who last used it. The brew event then records the tracked IDs in the three bottle slots.
 * Two ticks later processBrewedPotions writes those IDs back onto the results with source
 * "BREWED", and the last clicker becomes the creator. All three steps share one BrewingData per
 * stand, keyed by world and block coordinates. Entries are dropped after processing once they are
 * more than five minutes old, or by cleanup after ten minutes.
 */
package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BrewingStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Tracks items through brewing process
 * Including stackable potions
 */
public class BrewingListener implements Listener {

    /**
     * Gives access to the ID manager, the valuable-item check, the scheduler owner and the debug
     * flag.
     */
    private final ItemCheck plugin;
    /**
     * One entry per brewing stand, keyed by getBrewingStandKey. The click and brew handlers create
     * entries on demand, and processBrewedPotions and cleanup remove them.
     */
    private final Map<String, BrewingData> brewingTracking = new ConcurrentHashMap<>();

    // Slot tracking structure
    private static class BrewingData {
        /**
         * After onBrew this list has exactly three entries, and index i holds slot i. A slot that
         * is empty or has no IDs holds null.
         */
        final List<SlotData> slots = new ArrayList<>();
        /**
         * Null when the stand was brewed without any recorded click; in that case no creator is
         * written.
         */
        UUID lastPlayer;
        /**
         * Set at creation and refreshed on each click but not on a brew, so pruning measures time
         * since the last click.
         */
        long timestamp;

        BrewingData() {
            this.timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Only one of itemId and stackedIds is filled, depending on the constructor used.
     * processBrewedPotions checks stackedIds first.
     */
    private static class SlotData {
        String itemId;
        List<String> stackedIds;
        Material material;

        SlotData(String itemId, Material material) {
            this.itemId = itemId;
            this.material = material;
        }

        /**
         * The IDs are copied, so later changes to the caller's list do not reach the recorded
         * slot.
         */
        SlotData(List<String> stackedIds, Material material) {
            this.stackedIds = new ArrayList<>(stackedIds);
            this.material = material;
        }
    }

    public BrewingListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority with ignoreCancelled means only clicks that no other handler cancelled mark
     * a player as the stand's user.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrewingStandClick(InventoryClickEvent event) {
        if (event.getInventory().getType() != InventoryType.BREWING) return;
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player player = (Player) event.getWhoClicked();
        // Only brewing inventories held by a placed stand are tracked, because the key needs world
        // coordinates.
        if (event.getInventory().getHolder() instanceof BrewingStand) {
            BrewingStand stand = (BrewingStand) event.getInventory().getHolder();
            String standKey = getBrewingStandKey(stand);

            // Track who's using the brewing stand
            BrewingData data = brewingTracking.get(standKey);
            if (data == null) {
                data = new BrewingData();
                brewingTracking.put(standKey, data);
            }
            data.lastPlayer = player.getUniqueId();
            data.timestamp = System.currentTimeMillis();
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrew(BrewEvent event) {
        if (!(event.getBlock().getState() instanceof BrewingStand)) return;

        BrewingStand stand = (BrewingStand) event.getBlock().getState();
        String standKey = getBrewingStandKey(stand);
        BrewingData brewData = brewingTracking.get(standKey);

        // A brew at a stand nobody clicked still gets an entry, with lastPlayer left null.
        if (brewData == null) {
            brewData = new BrewingData();
            brewingTracking.put(standKey, brewData);
        }

        BrewerInventory inventory = stand.getInventory();

        // Record potion slots before brewing
        brewData.slots.clear();
        // Slots 0 to 2 are the bottle slots. The ingredient and fuel slots are not recorded.
        for (int i = 0; i < 3; i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // Handle stackable items
                if (plugin.getItemIDManager().isStackable(item)) {
                    List<String> ids = plugin.getItemIDManager().getStackedIds(item);
                    // A stackable item with no IDs adds nothing here, so the padding step below
                    // fills its position with null.
                    if (ids != null && !ids.isEmpty()) {
                        brewData.slots.add(new SlotData(ids, item.getType()));
                    }
                } else {
                    String id = plugin.getItemIDManager().getItemId(item);
                    if (id != null) {
                        brewData.slots.add(new SlotData(id, item.getType()));
                    }
                }
            }
            // Empty or untracked slots add a null entry, so list positions match slot numbers.
            if (brewData.slots.size() == i) brewData.slots.add(null);
        }

        // Process potions after brewing completes
        BrewingData finalData = brewData;
        // Waiting two ticks lets the brewed results replace the bottles before IDs are written
        // onto them. finalData exists because the lambda needs an effectively final reference.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            processBrewedPotions(stand, standKey, finalData);
        }, 2L);
    }

    /**
     * Matches each current bottle to the entry recorded for its slot. Only potions whose material
     * is valuable are changed.
     */
    private void processBrewedPotions(BrewingStand stand, String standKey, BrewingData data) {
        BrewerInventory inventory = stand.getInventory();

        for (int i = 0; i < 3; i++) {
            ItemStack potion = inventory.getItem(i);
            if (potion != null && potion.getType() != Material.AIR) {

                boolean isValuable = plugin.getItemTracker()
                        .isValuableItem(potion.getType().name());

                if (isValuable) {
                    // i is the slot number and the index of that slot's entry. An untracked
                    // slot gets a fresh random ID instead.
                    if (i < data.slots.size() && data.slots.get(i) != null) {
                        SlotData slotData = data.slots.get(i);

                        // Example: a stack of 3 recorded with IDs [a, b, c, d] keeps [a, b, c]. A
                        // stack of 3 recorded with [a, b] gets only [a, b].
                        if (slotData.stackedIds != null && !slotData.stackedIds.isEmpty()) {
                            // For stacked potions
                            List<String> newIds = new ArrayList<>();
                            int count = Math.min(potion.getAmount(), slotData.stackedIds.size());

                            for (int j = 0; j < count; j++) {
                                newIds.add(slotData.stackedIds.get(j));
                            }

                            // Set IDs using StackedItemManager
                            plugin.getItemIDManager().getStackedItemManager()
                                    .setIndividualIds(potion, newIds);
                            plugin.getItemIDManager().setItemSource(potion, "BREWED");

                            // Set creator
                            if (data.lastPlayer != null) {
                                plugin.getItemIDManager().setItemCreator(potion, data.lastPlayer);
                            }
                        } else if (slotData.itemId != null) {
                            // Single potion
                            plugin.getItemIDManager().setItemId(potion, slotData.itemId);
                            plugin.getItemIDManager().setItemSource(potion, "BREWED");

                            if (data.lastPlayer != null) {
                                plugin.getItemIDManager().setItemCreator(potion, data.lastPlayer);
                            }
                        }
                    } else {
                        // New potion without slot tracking
                        String newId = UUID.randomUUID().toString();
                        // Reached for a slot that was empty or untracked at brew time, which gives
                        // the result an unrelated new identity.
                        plugin.getItemIDManager().setItemId(potion, newId);
                        plugin.getItemIDManager().setItemSource(potion, "BREWED");

                        if (data.lastPlayer != null) {
                            plugin.getItemIDManager().setItemCreator(potion, data.lastPlayer);
                        }
                    }

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Brewed potion tracked: " +
                                potion.getType() + " x" + potion.getAmount());
                    }
                }
            }
        }

        // Clean up old data
        if (System.currentTimeMillis() - data.timestamp > 300000L) {
            // Removes the entry when more than 300000 ms (five minutes) have passed since the last
            // click or creation. Newer entries are kept for later brews.
            brewingTracking.remove(standKey);
        }
    }

    /**
     * Produces keys such as "world_10_64_-3". The click and brew handlers must build the same
     * string for the same block.
     */
    private String getBrewingStandKey(BrewingStand stand) {
        return stand.getWorld().getName() + "_" +
                stand.getX() + "_" + stand.getY() + "_" + stand.getZ();
    }

    /**
     * Drops entries idle for more than 600000 ms (ten minutes). Nothing in this class calls it, so
     * it only runs if called from outside.
     */
    public void cleanup() {
        long currentTime = System.currentTimeMillis();
        brewingTracking.entrySet().removeIf(entry ->
                currentTime - entry.getValue().timestamp > 600000L);
    }
}
