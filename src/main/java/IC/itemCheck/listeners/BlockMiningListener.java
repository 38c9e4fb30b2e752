package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

/**
 * Replaces natural drops of handled blocks with re-spawned drops. Valuable drops get per-item IDs,
 * and breaks by the same player near each other are grouped into veins.
 */
public class BlockMiningListener implements Listener {

    private final ItemCheck plugin;
    private final Set<Material> trackedBlocks;
    private boolean trackAllBlocks;

    // Track active mining operations (for veins of blocks)
    private final Map<Location, VeinData> veinMap = new ConcurrentHashMap<>();
    private static final int VEIN_RADIUS = 6; // Blocks within this radius are considered same vein
    /**
     * Milliseconds, measured from when each entry was created. Every break stores a fresh entry at
     * its own location, so a vein continues while each new break lands within 6 blocks of one
     * under 30 s old.
     */
    private static final long VEIN_TIMEOUT = 30000; // 30 seconds timeout for a vein

    private static class VeinData {
        final String veinId;
        final Material material;
        final long timestamp;
        final UUID minerId;

        VeinData(String veinId, Material material, UUID minerId) {
            this.veinId = veinId;
            this.material = material;
            this.timestamp = System.currentTimeMillis();
            this.minerId = minerId;
        }

        boolean isExpired() {
            return (System.currentTimeMillis() - timestamp) > VEIN_TIMEOUT;
        }
    }

    public BlockMiningListener(ItemCheck plugin) {
        this.plugin = plugin;
        this.trackedBlocks = new HashSet<>();
        // Read once here. reloadTrackedBlocks re-reads it.
        this.trackAllBlocks = plugin.getConfig().getBoolean("block-tracking.track-all-blocks", false);

        // Load tracked blocks from config
        if (!trackAllBlocks) {
            loadTrackedBlocks();
        }

        // Start cleanup task
        startVeinCleanupTask();
    }

    private void startVeinCleanupTask() {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            // Sweeps every 1200 ticks, which is 60 s. Between sweeps, findOrCreateVeinId skips
            // expired entries itself, so a stale entry is never matched.
            veinMap.entrySet().removeIf(entry -> entry.getValue().isExpired());
        }, 20L * 60, 20L * 60); // Run every minute
    }

    private void loadTrackedBlocks() {
        List<String> blockNames = plugin.getConfig().getStringList("block-tracking.tracked-blocks");

        for (String blockName : blockNames) {
            try {
                // Upper-casing lets config names be any case. Unknown names are logged and
                // skipped.
                Material material = Material.valueOf(blockName.toUpperCase());
                trackedBlocks.add(material);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid block type in config: " + blockName);
            }
        }

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] Loaded " + trackedBlocks.size() + " tracked block types");
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Check if block tracking is enabled
        if (!plugin.getConfig().getBoolean("block-tracking.enabled", true)) {
            return;
        }

        Player player = event.getPlayer();
        Block block = event.getBlock();

        // Skip players in creative mode
        if (player.getGameMode() == GameMode.CREATIVE) {
            return;
        }

        // Check if we should handle this block
        if (!shouldHandleBlock(block.getType())) {
            return;
        }

        // Get the tool being used
        ItemStack tool = player.getInventory().getItemInMainHand();

        // Get what would drop normally
        Collection<ItemStack> drops = block.getDrops(tool);

        // With no drops, the event is left as it was.
        if (drops.isEmpty()) {
            return;
        }

        // Cancel default drops
        event.setDropItems(false);

        // Calculate drop location (center of block)
        Location dropLocation = block.getLocation().add(0.5, 0.5, 0.5);

        // Process each drop
        for (ItemStack drop : drops) {
            if (drop == null || drop.getType() == Material.AIR) {
                continue;
            }

            // Check if this is a valuable item we're tracking
            boolean isValuable = plugin.getItemTracker().isValuableItem(drop.getType().name());

            if (isValuable) {
                // Find or create a vein ID for this block break operation
                String veinId = findOrCreateVeinId(block.getLocation(), drop.getType(), player.getUniqueId());

                // Store this vein data
                veinMap.put(block.getLocation(), new VeinData(veinId, drop.getType(), player.getUniqueId()));

                // Assign unique IDs to mined items
                if (plugin.getItemIDManager().isStackable(drop)) {
                    // Generate unique IDs for each item in the stack
                    List<String> individualIds = new ArrayList<>();
                    // One random UUID per item, so a drop of 3 gets 3 IDs.
                    for (int i = 0; i < drop.getAmount(); i++) {
                        String uniqueId = UUID.randomUUID().toString();
                        individualIds.add(uniqueId);
                    }

                    // Apply the individual IDs to the stacked item
                    plugin.getItemIDManager().getStackedItemManager().setIndividualIds(drop, individualIds);
                    plugin.getItemIDManager().setItemCreator(drop, player.getUniqueId());
                    plugin.getItemIDManager().setItemSource(drop, "MINED");

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Mining stackable " + drop.getType() +
                                " x" + drop.getAmount() + " at " + block.getLocation().getBlockX() + "," +
                                block.getLocation().getBlockY() + "," + block.getLocation().getBlockZ() +
                                " (vein: " + veinId + ", " + individualIds.size() + " unique IDs)");
                    }
                } else {
                    // Non-stackable item - assign a single unique ID
                    String uniqueId = UUID.randomUUID().toString();

                    // Set the ID on the ItemStack (this adds it to the item's data)
                    plugin.getItemIDManager().setItemId(drop, uniqueId);
                    plugin.getItemIDManager().setItemCreator(drop, player.getUniqueId());
                    plugin.getItemIDManager().setItemSource(drop, "MINED");

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Mining non-stackable " + drop.getType() +
                                " with unique ID: " + uniqueId + " (vein: " + veinId + ")");
                    }
                }

                // Drop the item in the world
                Item droppedItem = dropLocation.getWorld().dropItem(dropLocation, drop);
                // A small upward push, so the item pops out of the block's centre.
                droppedItem.setVelocity(new Vector(0, 0.2, 0));

                // Add metadata to track which vein this belongs to
                droppedItem.setMetadata("itemcheck_vein_id", new FixedMetadataValue(plugin, veinId));

            } else {
                // Not a tracked valuable, drop it normally without ID
                Item droppedItem = dropLocation.getWorld().dropItem(dropLocation, drop);
                droppedItem.setVelocity(new Vector(0, 0.2, 0));
            }
        }
    }

    private String findOrCreateVeinId(Location blockLocation, Material material, UUID minerId) {
        // Check for nearby blocks of the same type that are part of the same vein
        int nearbyVeins = 0;
        for (Map.Entry<Location, VeinData> entry : veinMap.entrySet()) {
            Location veinLoc = entry.getKey();
            VeinData vein = entry.getValue();

            // Skip if different material, different miner, or expired
            if (vein.material != material ||
                    !vein.minerId.equals(minerId) ||
                    vein.isExpired()) {
                continue;
            }

            // Check distance (using 3D distance)
            if (blockLocation.getWorld().equals(veinLoc.getWorld())) {
                // Location.distance throws across worlds, so it is only called for the same world.
                double distance = blockLocation.distance(veinLoc);

                // Use the VEIN_RADIUS constant (6 blocks)
                if (distance <= VEIN_RADIUS) {
                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Found vein match! Distance: " +
                                String.format("%.1f", distance) + " blocks (radius: " + VEIN_RADIUS +
                                "), Material: " + material + ", Reusing ID: " + vein.veinId);
                    }
                    // The first matching entry wins. ConcurrentHashMap gives no iteration order,
                    // so with several matches the chosen ID is arbitrary.
                    return vein.veinId;
                } else if (plugin.isDebugMode() && distance <= VEIN_RADIUS * 2) {
                    // Count close but not within range
                    nearbyVeins++;
                }
            }
        }

        // Generate new vein ID if no nearby vein found
        String newId = plugin.getItemIDManager().generateUniqueId();

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] Creating new vein for " + material +
                    " at " + blockLocation.getBlockX() + "," + blockLocation.getBlockY() + "," + blockLocation.getBlockZ() +
                    ". Active veins: " + veinMap.size() + ", Nearby but out of range: " + nearbyVeins +
                    ", New ID: " + newId);
        }
        return newId;
    }

    private boolean shouldHandleBlock(Material material) {
        // If tracking all blocks is enabled, handle every block
        if (trackAllBlocks) {
            return true;
        }

        // Otherwise check if it's in our tracked blocks list
        return trackedBlocks.contains(material);
    }

    /**
     * Reload tracked blocks configuration
     */
    public void reloadTrackedBlocks() {
        trackedBlocks.clear();
        trackAllBlocks = plugin.getConfig().getBoolean("block-tracking.track-all-blocks", false);

        if (!trackAllBlocks) {
            loadTrackedBlocks();
        }

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] Block tracking reloaded - Track all: " + trackAllBlocks +
                    ", Tracked blocks: " + trackedBlocks.size());
        }
    }
}
