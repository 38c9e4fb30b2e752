package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Tracks items through furnace smelting
 * ID will not be lost
 */
public class FurnaceListener implements Listener {

    private final ItemCheck plugin;

    // Furnace input item tracking data - stacked item version
    private final Map<String, SmeltingData> smeltingTracking = new ConcurrentHashMap<>();

    /**
     * remainingCount starts at the number of input IDs and drops by one for each ID handed to an
     * output.
     */
    private static class SmeltingData {
        final List<String> inputIds;      // Input items ID list (multiple possible)
        final Material inputMaterial;      // Input material type
        final Material outputMaterial;     // Output material type
        final long timestamp;              // Timestamp
        int remainingCount;                // Number of items remaining in furnace

        SmeltingData(List<String> inputIds, Material inputMaterial, Material outputMaterial) {
            this.inputIds = new ArrayList<>(inputIds);
            this.inputMaterial = inputMaterial;
            this.outputMaterial = outputMaterial;
            this.timestamp = System.currentTimeMillis();
            this.remainingCount = inputIds.size();
        }
    }

    public FurnaceListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFurnaceSmelt(FurnaceSmeltEvent event) {
        if (!(event.getBlock().getState() instanceof Furnace)) return;

        Furnace furnace = (Furnace) event.getBlock().getState();
        ItemStack source = furnace.getInventory().getSmelting();
        if (source == null || source.getType() == Material.AIR) return;

        // Check if valuable item
        if (!plugin.getItemTracker().isValuableItem(source.getType().name()) &&
                !plugin.getItemTracker().isValuableItem(event.getResult().getType().name())) {
            return;
        }

        String furnaceKey = getFurnaceKey(furnace);

        // Handle stackable input items
        if (plugin.getItemIDManager().isStackable(source)) {
            List<String> sourceIds = plugin.getItemIDManager().getStackedIds(source);
            if (sourceIds != null && !sourceIds.isEmpty()) {
                // Save all input IDs
                SmeltingData data = smeltingTracking.get(furnaceKey);
                // An existing entry is kept while the input and output materials match. This stops
                // each smelt from the same stack re-recording the IDs and undoing consumed ones.
                if (data == null || data.inputMaterial != source.getType() ||
                        data.outputMaterial != event.getResult().getType()) {
                    data = new SmeltingData(sourceIds, source.getType(), event.getResult().getType());
                    smeltingTracking.put(furnaceKey, data);
                }

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Smelting tracked: " +
                            source.getType() + " -> " + event.getResult().getType() +
                            " at " + furnaceKey);
                }
            }
        } else {
            // Handle single input items
            String sourceId = plugin.getItemIDManager().getItemId(source);
            // A single tracked input always replaces the furnace's entry, including any stacked
            // IDs still unconsumed.
            if (sourceId != null) {
                List<String> idList = new ArrayList<>();
                idList.add(sourceId);
                SmeltingData data = new SmeltingData(idList, source.getType(), event.getResult().getType());
                smeltingTracking.put(furnaceKey, data);
            }
        }
    }

    /**
     * IDs are prepared on a stack built from the event's type and amount, then moved onto the
     * stack the player receives.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Player player = event.getPlayer();
        String furnaceKey = getFurnaceKey(event.getBlock());
        SmeltingData data = smeltingTracking.get(furnaceKey);

        if (data == null) {
            ItemStack result = new ItemStack(event.getItemType(), event.getItemAmount());
            if (plugin.getItemTracker().isValuableItem(event.getItemType().name())) {
                assignNewIds(result, player, "SMELTED");
                moveIdsToReceivedStack(player, result);
            }
            return;
        }

        // Extract count
        int extractAmount = event.getItemAmount();

        // Clamps the amount to what is recorded. For example, extracting 8 with 5 remaining uses
        // 5.
        if (extractAmount > data.remainingCount) {
            extractAmount = data.remainingCount;
        }

        ItemStack result = new ItemStack(event.getItemType(), extractAmount);

        if (plugin.getItemTracker().isValuableItem(event.getItemType().name())) {
            // Handle stackable output items
            if (plugin.getItemIDManager().isStackable(result) && !data.inputIds.isEmpty()) {
                // Set IDs for stackable items
                List<String> outputIds = new ArrayList<>();
                // At most inputIds.size() IDs are taken, so every output ID here comes from the
                // recorded list.
                int idsToUse = Math.min(extractAmount, data.inputIds.size());

                // Keep input IDs on output items
                for (int i = 0; i < idsToUse; i++) {
                    if (i < data.inputIds.size()) {
                        outputIds.add(data.inputIds.get(i));
                    } else {
                        // If insufficient, generate new ID
                        outputIds.add(UUID.randomUUID().toString());
                    }
                }

                // Set IDs to output items using StackedItemManager
                plugin.getItemIDManager().getStackedItemManager().setIndividualIds(result, outputIds);
                plugin.getItemIDManager().setItemCreator(result, player.getUniqueId());
                plugin.getItemIDManager().setItemSource(result, "SMELTED");

                // Remove used IDs
                data.inputIds.subList(0, idsToUse).clear();
                data.remainingCount -= idsToUse;

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + player.getName() +
                            " extracted " + extractAmount + " smelted items with preserved IDs");
                }

            } else if (!data.inputIds.isEmpty()) {
                // Handle single output items
                String outputId = data.inputIds.remove(0);
                plugin.getItemIDManager().setItemId(result, outputId);
                plugin.getItemIDManager().setItemCreator(result, player.getUniqueId());
                plugin.getItemIDManager().setItemSource(result, "SMELTED");
                data.remainingCount--;

            } else {
                // Generate new ID if no input IDs
                assignNewIds(result, player, "SMELTED");
            }
            moveIdsToReceivedStack(player, result);
        }

        // If all items extracted, remove tracking data
        if (data.remainingCount <= 0 || data.inputIds.isEmpty()) {
            smeltingTracking.remove(furnaceKey);
        }
    }

    /**
     * The extracted items reach the player after this event, so a tick later the first stack of
     * that type without stacked IDs, on the cursor or in the inventory, takes the prepared meta.
     * The output slot's click, which fires first, may already have given it meta.
     */
    private void moveIdsToReceivedStack(Player player, ItemStack result) {
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            List<ItemStack> candidates = new ArrayList<>(Arrays.asList(player.getInventory().getContents()));
            candidates.add(0, player.getItemOnCursor());
            for (ItemStack item : candidates) {
                if (item != null && item.getType() == result.getType() && plugin.getItemIDManager().getStackedIds(item) == null) {
                    item.setItemMeta(result.getItemMeta());
                    break;
                }
            }
        }, 1L);
    }

    private void assignNewIds(ItemStack item, Player player, String source) {
        if (plugin.getItemIDManager().isStackable(item)) {
            plugin.getItemIDManager().ensureStackedIds(item);
            plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
            plugin.getItemIDManager().setItemSource(item, source);
        } else {
            plugin.getItemIDManager().getOrCreateItemId(item);
            plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
            plugin.getItemIDManager().setItemSource(item, source);
        }
    }

    /**
     * This overload and the Furnace overload must return identical strings, because smelting keys
     * by Furnace and extraction keys by Block.
     */
    private String getFurnaceKey(Block block) {
        return block.getWorld().getName() + "_" +
                block.getX() + "_" + block.getY() + "_" + block.getZ();
    }

    private String getFurnaceKey(Furnace furnace) {
        return furnace.getWorld().getName() + "_" +
                furnace.getX() + "_" + furnace.getY() + "_" + furnace.getZ();
    }

    // Clean up old data (periodic execution recommended)
    public void cleanup() {
        long currentTime = System.currentTimeMillis();
        // The timestamp is final and set at creation, so extractions do not extend an entry's
        // 10-minute lifetime.
        smeltingTracking.entrySet().removeIf(entry ->
                currentTime - entry.getValue().timestamp > 600000L); // Remove data older than 10 minutes
    }
}
