/*
 * Gives valuable items persistent IDs from player, inventory, pickup, drop, craft and container
 * events, records who holds them, logs each move as a transaction and hands items to the detection
 * engine. Stackable items carry one ID per unit, so each merge this listener does by hand moves at
 * most as many IDs as units from one stack to the other. While a stack lies on the ground, its IDs
 * ride on the item entity as metadata that onItemDrop writes and that onItemPickup and
 * attemptSmartStack read back. Join, teleport and world change open a grace window in the player's
 * stored data. playersInGUI, filled by onInventoryOpen and emptied on close and quit, makes
 * onItemPickup ignore players who have a menu open. containerSessions pairs each container opening
 * with its closing, when slot counts and timing are checked for rapid looting or filling.
 */
package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.core.ItemFingerprint;
import IC.itemCheck.detection.DetectionResult;
import IC.itemCheck.detection.InventoryMovementTracker;
import IC.itemCheck.registration.RegisteredItem;
import IC.itemCheck.storage.DataStorage;
import IC.itemCheck.transaction.Transaction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Handlers at HIGH priority may cancel events (manual merges, flagged pickups, moves and crafts).
 * MONITOR handlers run after all others and only update state. The per-player state in the fields
 * below lives only in this instance.
 */
public class InventoryListener implements Listener {

    private final ItemCheck plugin;
    /**
     * UUIDs of players whose open inventory isGUIInventory judged to be a menu. It is a plain
     * HashSet, touched in the shown code only from event handlers.
     */
    private final Set<UUID> playersInGUI = new HashSet<>();
    /**
     * Records click movements per player for validateMovement. Its cleanup runs on a scheduler
     * thread, at the same time as the record and validate calls made from the click handler.
     */
    private final InventoryMovementTracker movementTracker;
    /**
     * Holds at most one open container session per player. A new opening replaces the old entry,
     * and onInventoryClose removes the entry before analysing it.
     */
    private final Map<UUID, ContainerSession> containerSessions = new ConcurrentHashMap<>();

    // Enchantment value estimation for risk assessment
    private final Map<String, Integer> enchantmentValues = new HashMap<>();

    /**
     * Building the listener already schedules the repeating tracker cleanup, so each instance that
     * is created adds one more timer.
     */
    public InventoryListener(ItemCheck plugin) {
        this.plugin = plugin;
        this.movementTracker = new InventoryMovementTracker();
        initializeEnchantmentValues();

        // Start cleanup task
        startCleanupTask();
    }

    /**
     * Keys are upper-cased enchantment key paths, as built in checkEnchantedItem. An enchantment
     * not listed here scores 5 per level there.
     */
    private void initializeEnchantmentValues() {
        // Approximate value scores for enchantments (higher = more valuable)
        enchantmentValues.put("PROTECTION", 10);
        enchantmentValues.put("SHARPNESS", 10);
        enchantmentValues.put("EFFICIENCY", 8);
        enchantmentValues.put("UNBREAKING", 6);
        enchantmentValues.put("FORTUNE", 15);
        enchantmentValues.put("LOOTING", 12);
        enchantmentValues.put("MENDING", 20);
        enchantmentValues.put("SILK_TOUCH", 10);
    }

    /**
     * Snapshot of one container taken when it opens. originalContents maps slot index to a clone
     * of the stack, so later changes to the live inventory do not alter the baseline. The counters
     * start at zero and are filled only by analyzeContainerSession.
     */
    private static class ContainerSession {
        final String containerType;
        final long openTime;
        final Map<Integer, ItemStack> originalContents = new HashMap<>();
        int itemsAdded = 0;
        int itemsRemoved = 0;
        boolean suspicious = false;

        ContainerSession(String type) {
            this.containerType = type;
            // Wall-clock milliseconds, subtracted from System.currentTimeMillis at close to get
            // the session length.
            this.openTime = System.currentTimeMillis();
        }
    }

    /**
     * The first run also waits the full period, so no cleanup happens during the first interval
     * after construction.
     */
    private void startCleanupTask() {
        // Clean up movement tracker every 5 minutes
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            movementTracker.cleanup();
        }, 6000L, 6000L); // 5 minutes
    }

    private String getInventoryTitle(InventoryEvent event) {
        // Look up the view title reflectively so it works across server API versions
        try {
            Object view = event.getView();
            Method getTitleMethod = view.getClass().getMethod("getTitle");
            Object title = getTitleMethod.invoke(view);
            // A null title and any failure both give an empty string. An empty string matches none
            // of the title rules in isGUIInventory, so the decision then rests on the inventory's
            // holder.
            return title != null ? title.toString() : "";
        } catch (Exception e) {
            // If the lookup fails, return empty string
            return "";
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Tracker entries left over from an earlier session are dropped first, so the delayed scan
        // rebuilds them from what the inventory actually holds.
        Player player = event.getPlayer();

        // Clear any old item data for this player
        plugin.getItemTracker().clearPlayerItems(player.getUniqueId());

        // Get or create player data
        DataStorage.PlayerData playerData = plugin.getDataStorage().getPlayerData(player.getUniqueId());
        playerData.setPlayerName(player.getName());
        playerData.setLastSeen(System.currentTimeMillis());
        // This opens the grace window set by grace-period.join (30 000 ms by default) and saves the
        // data. During it, onItemPickup logs pickups but skips detection.
        startGracePeriod(player, "grace-period.join", 30000);

        // Scan inventory and assign persistent IDs to all valuable items
        // Delay slightly to ensure inventory is fully loaded
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Scheduled with runTaskLater rather than asynchronously, so the scan runs on the main
            // thread and reads the inventory as it is 60 ticks after join.
            assignPersistentIds(player);
        }, 60L); // 3 second delay
    }

    /**
     * Cancelled teleports are skipped, so only a teleport that actually happens opens the window
     * (grace-period.teleport, 10 000 ms by default).
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        startGracePeriod(event.getPlayer(), "grace-period.teleport", 10000);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        // Opens a window of 15 000 ms by default. The call overwrites the end time rather than
        // extending it: a join at t=0 ends at 30 000, and a world change at t=5 000 moves the end
        // to 20 000.
        startGracePeriod(event.getPlayer(), "grace-period.world-change", 15000);
    }

    // Opens the grace window set by the given key
    private void startGracePeriod(Player player, String key, long defaultMillis) {
        DataStorage.PlayerData playerData = plugin.getDataStorage().getPlayerData(player.getUniqueId());
        // The end time is now plus the configured length. For example, a teleport at 1 000 000 ms
        // with the default gives 1 010 000. onItemPickup reads this stored value through
        // isInGracePeriod.
        playerData.setGraceEndTime(System.currentTimeMillis() + plugin.getConfig().getLong(key, defaultMillis));
        plugin.getDataStorage().savePlayerData(player.getUniqueId(), playerData);
    }

    /**
     * Walks every slot of the player's inventory. Only types the item tracker calls valuable get
     * IDs, records and tracking; the rest are only counted in totalItems. Stackable valuables get
     * one ID per unit and a record per ID. A non-stackable valuable gets an ID, creator and source
     * when it had none, and its record is created or refreshed.
     */
    private void assignPersistentIds(Player player) {
        int totalItems = 0;
        int valuableItems = 0;
        int newItems = 0;

        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null || item.getType().isAir()) continue;
            totalItems++;

            // Value is decided by material name alone, so enchantments or names on the stack do
            // not change it.
            boolean isValuable = plugin.getItemTracker().isValuableItem(item.getType().name());

            if (isValuable) {
                valuableItems++;

                // For stackable items, manage individual IDs
                if (plugin.getItemIDManager().isStackable(item)) {
                    // Ensure stackable items have individual IDs
                    plugin.getItemIDManager().ensureStackedIds(item);
                    // ensureStackedIds runs before this read, so the stack normally carries IDs by
                    // now. A null list skips tracking and records for the whole stack.
                    List<String> stackIds = plugin.getItemIDManager().getStackedIds(item);

                if (stackIds != null) {
                    for (String stackId : stackIds) {
                        // Track each stack ID individually
                        plugin.getItemTracker().trackItem(item, player, stackId);

                        DataStorage.ItemRecord record = plugin.getDataStorage().getItemRecord(stackId);
                        // An existing record for a unit is left untouched here, unlike the
                        // non-stackable branch, which refreshes lastSeen. Only missing records are
                        // created, and each one adds to newItems.
                        if (record == null) {
                            record = new DataStorage.ItemRecord(
                                    item.getType().name(),
                                    "",
                                    System.currentTimeMillis(),
                                    System.currentTimeMillis(),
                                    player.getUniqueId(),
                                    "EXISTING_INVENTORY",
                                    true,
                                    0
                            );
                            plugin.getDataStorage().saveItemRecord(stackId, record);
                            newItems++;
                        }
                    }

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Stackable item with " + stackIds.size() +
                                " individual IDs: " + item.getType());
                    }
                }
            } else {
                // Non-stackable item processing
                String itemId = plugin.getItemIDManager().getItemId(item);

                // newItems counts items that had no ID before this scan, and getOrCreateItemId
                // then makes one. Creator and source are written only for these new items, so an
                // item that already has an ID keeps its earlier creator and source.
                if (itemId == null) {
                    itemId = plugin.getItemIDManager().getOrCreateItemId(item);
                    newItems++;

                    // Mark as legitimate since it's from their inventory
                    plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
                    plugin.getItemIDManager().setItemSource(item, "EXISTING_INVENTORY");

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] New item assigned ID: " + itemId + " - " + item.getType());
                    }
                } else {
                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Item already has ID: " + itemId + " - " + item.getType());
                    }
                }

                // Track the item
                plugin.getItemTracker().trackItem(item, player, itemId);

                // Create or update item record
                DataStorage.ItemRecord record = plugin.getDataStorage().getItemRecord(itemId);
                // The record is created with source EXISTING_INVENTORY if missing; otherwise only
                // its lastSeen moves to now, and in both cases it is saved again.
                if (record == null) {
                    record = new DataStorage.ItemRecord(
                            item.getType().name(),
                            "",
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            player.getUniqueId(),
                            "EXISTING_INVENTORY",
                            true,
                            0
                    );
                    plugin.getDataStorage().saveItemRecord(itemId, record);
                } else {
                    // Update last seen time for existing items
                    record.setLastSeen(System.currentTimeMillis());
                    plugin.getDataStorage().saveItemRecord(itemId, record);
                }
            }
        }
        }

        // The tracked count can be larger than valuableItems, because each unit of a stackable
        // valuable is tracked under its own ID.
        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] " + player.getName() + " inventory scan: " +
                totalItems + " total items, " + valuableItems + " valuable, " + newItems + " new items assigned IDs");
            plugin.getLogger().info("[Debug] Player " + player.getName() + " now has " +
                plugin.getItemTracker().getPlayerItems(player.getUniqueId()).size() + " tracked items");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Drops the player's in-memory state from this listener's GUI set, the item tracker, the
        // detection engine and the inventory snapshot. The stored PlayerData is not changed here.
        Player player = event.getPlayer();
        playersInGUI.remove(player.getUniqueId());
        plugin.getItemTracker().clearPlayerItems(player.getUniqueId());
        plugin.getDetectionEngine().clearPlayerData(player.getUniqueId());
        plugin.getInventorySnapshot().clearPlayerData(player.getUniqueId());
    }

    /**
     * HIGH priority lets this handler cancel the pickup before MONITOR listeners see it. The order
     * is fixed: death recovery check, then smart stacking for every stackable type, and only after
     * that the valuable-type and lore filters. Because of this order, non-valuable stackables are
     * still merged by hand.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onItemPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        // A player with a menu open is ignored entirely, which includes death recovery and smart
        // stacking.
        if (playersInGUI.contains(player.getUniqueId())) return;

        ItemStack item = event.getItem().getItemStack();
        // Fetched before smart stacking but used only for the grace check and flag count in the
        // non-stackable branch.
        DataStorage.PlayerData playerData = plugin.getDataStorage().getPlayerData(player.getUniqueId());

        // Check for death item recovery
        if (plugin.getDeathTrackingListener() != null) {
            // Runs for every pickup by a player outside a menu, before any type or lore filter.
            plugin.getDeathTrackingListener().checkDeathItemRecovery(player, item);
        }

        // Try smart stacking for ALL stackable items
        if (attemptSmartStack(player, event.getItem())) {
            // Remove the item from the world if fully stacked
            event.getItem().remove();
            // The units already sit in the inventory after a full smart stack, so the vanilla
            // pickup is cancelled; otherwise they would be added a second time. Tracking and
            // transactions for this case are done inside attemptSmartStack.
            event.setCancelled(true);
            return;
        }

        // Check if item is valuable
        if (!plugin.getItemTracker().isValuableItem(item.getType().name())) {
            // Everything below handles valuable types only.
            return;
        }

        // Skip items whose first lore line contains color codes
        if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
            List<String> lore = item.getItemMeta().getLore();
            // Only the first lore line is checked. A § anywhere in it skips all tracking, while
            // items with no lore or a plain first line go on.
            if (lore != null && !lore.isEmpty() && lore.get(0).contains("§")) {
                // Item has custom lore, might be from another system - don't track it
                return;
            }
        }

        // Handle stackable items differently
        if (plugin.getItemIDManager().isStackable(item)) {
            // Check if dropped item has stored IDs in metadata
            List<String> stackIds = null;
            if (event.getItem().hasMetadata("itemcheck_stacked_ids")) {
                String idsData = event.getItem().getMetadata("itemcheck_stacked_ids").get(0).asString();
                // onItemDrop stored the unit IDs as one comma-joined string, so a value holding
                // three IDs becomes a three-element list here. That list replaces whatever IDs the
                // ground stack itself carries.
                stackIds = Arrays.asList(idsData.split(","));

                // Re-apply the IDs to the picked up item
                plugin.getItemIDManager().getStackedItemManager().setIndividualIds(item, stackIds);

                // Re-apply creator metadata
                if (event.getItem().hasMetadata("itemcheck_creator")) {
                    String creatorId = event.getItem().getMetadata("itemcheck_creator").get(0).asString();
                    // The creator UUID string written on drop is parsed back. UUID.fromString
                    // throws IllegalArgumentException on a value that is not a UUID.
                    plugin.getItemIDManager().setItemCreator(item, UUID.fromString(creatorId));
                }

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Retrieved " + stackIds.size() + " stacked IDs from dropped item metadata");
                }
            } else {
                // No stored IDs, generate new ones if needed
                plugin.getItemIDManager().ensureStackedIds(item);
                stackIds = plugin.getItemIDManager().getStackedIds(item);
            }

            // Unlike the non-stackable branch, stackable pickups are not sent to the detection
            // engine here. Each ID gets tracking, a PICKUP record if it has none, and its own
            // PICKUP transaction.
            if (stackIds != null) {
                // Track each stack ID separately
                for (String stackId : stackIds) {
                    plugin.getItemTracker().trackItem(item, player, stackId);

                    // Create a record for each ID if missing, then log the transaction
                    DataStorage.ItemRecord record = plugin.getDataStorage().getItemRecord(stackId);
                    if (record == null) {
                        record = new DataStorage.ItemRecord(
                                item.getType().name(),
                                "",
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                player.getUniqueId(),
                                "PICKUP",
                                true,
                                0
                        );
                        plugin.getDataStorage().saveItemRecord(stackId, record);
                    }

                    // One transaction per unit ID, each passing the whole stack as its item
                    // argument.
                    plugin.getTransactionLogger().logTransaction(
                            player,
                            Transaction.TransactionType.PICKUP,
                            stackId,
                            item,
                            "GROUND",
                            "INVENTORY"
                    );
                }

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + player.getName() + " picking up stackable " + item.getType() +
                            " x" + item.getAmount() + " with " + stackIds.size() + " individual IDs");
                }
            }

            // Register the item pattern for future detection
            RegisteredItem registeredItem = plugin.getItemRegistry().findMatchingItem(item);
            // Only an item that matches no registered pattern is suggested to the registry.
            if (registeredItem == null) {
                plugin.getItemRegistry().suggestItem(item);
            }
        } else {
            // Non-stackable item handling
            String itemId = null;
            // Set to true only when neither the entity metadata nor the stack itself carried an
            // ID.
            boolean wasNew = false;

            // Check if dropped item has stored ID in metadata
            if (event.getItem().hasMetadata("itemcheck_id")) {
                // An ID that onItemDrop stored on the entity takes priority over any ID on the
                // stack and is written back onto it.
                itemId = event.getItem().getMetadata("itemcheck_id").get(0).asString();
                // Re-apply the ID to the picked up item
                plugin.getItemIDManager().setItemId(item, itemId);
                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Retrieved stored ID from dropped item: " + itemId);
                }
            } else {
                // No stored ID, get or create new one
                itemId = plugin.getItemIDManager().getItemId(item);
                if (itemId == null) {
                    wasNew = true;
                    // The new ID is written to the stack at once, before the creator and source
                    // are set below.
                    itemId = plugin.getItemIDManager().getOrCreateItemId(item);
                    // Persist the ID immediately
                    plugin.getItemIDManager().setItemId(item, itemId);
                }
            }

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() + " picking up " + item.getType() +
                        " x" + item.getAmount() + " - ID: " + itemId + " (new: " + wasNew + ")");
            }

            // Creator and source are set only for an item first seen at this pickup. An item with
            // a known ID keeps its recorded origin.
            if (wasNew) {
                // Mark as legitimate pickup
                plugin.getItemIDManager().setItemCreator(item, player.getUniqueId());
                plugin.getItemIDManager().setItemSource(item, "PICKUP");
            }
            // Check if item exists - if so, update last seen instead of validating
            DataStorage.ItemRecord record = plugin.getDataStorage().getItemRecord(itemId);
            // A known ID only refreshes lastSeen. An unknown one gets a fresh record with source
            // PICKUP and the picking player, saved under the same ID.
            if (record != null) {
                // Item already exists, just update last seen time
                record.setLastSeen(System.currentTimeMillis());
                plugin.getDataStorage().saveItemRecord(itemId, record);
            } else {
                // New item, create record
                record = new DataStorage.ItemRecord(
                        item.getType().name(),
                        "",
                        System.currentTimeMillis(),
                        System.currentTimeMillis(),
                        player.getUniqueId(),
                        "PICKUP",
                        true,
                        0
                );
                plugin.getDataStorage().saveItemRecord(itemId, record);
            }

            // Track item
            ItemFingerprint fingerprint = plugin.getItemTracker().trackItem(item, player, itemId);
            // A null fingerprint from trackItem skips the transaction, detection and registry
            // steps. The record written above stays saved either way.
            if (fingerprint != null) {
                // Log transaction
                plugin.getTransactionLogger().logTransaction(
                        player,
                        Transaction.TransactionType.PICKUP,
                        itemId,
                        item,
                        "GROUND",
                        "INVENTORY"
                );

                // Run detection
                if (!playerData.isInGracePeriod()) {
                    // Detection runs only outside the grace window; inside it, the pickup is still
                    // tracked and logged.
                    DetectionResult result = plugin.getDetectionEngine().checkItem(player, item, itemId);

                    if (!result.isSafe()) {
                        // Each unsafe result adds one flag to the player and saves it, whether or
                        // not the pickup is then cancelled.
                        playerData.incrementFlags();
                        plugin.getDataStorage().savePlayerData(player.getUniqueId(), playerData);

                        // Check if should cancel
                        if (plugin.getConfig().getBoolean("detection.prevent-actions.prevent-pickup", false)) {
                            // Cancelling needs detection.prevent-actions.prevent-pickup to be
                            // true. It defaults to false, so by default a flagged pickup is only
                            // counted and logged.
                            event.setCancelled(true);
                            player.sendMessage("§c[AntiDupe] This item has been flagged as suspicious!");
                        }

                        if (plugin.isDebugMode()) {
                            plugin.getLogger().info("[Debug] Item flagged with: " + result.getFlags());
                        }
                    }
                }

                // Register the item pattern for future detection
                RegisteredItem registeredItem = plugin.getItemRegistry().findMatchingItem(item);
                if (registeredItem == null) {
                    plugin.getItemRegistry().suggestItem(item);
                }
            }

            // Ensure the ID is applied to the item if pickup wasn't cancelled
            if (!event.isCancelled()) {
                // Rewrites the ID on the stack as the last step of an uncancelled pickup; a
                // cancelled pickup skips this. In debug mode the ID is then read back to show
                // whether it stuck.
                plugin.getItemIDManager().setItemId(item, itemId);
                if (plugin.isDebugMode()) {
                    String verifyId = plugin.getItemIDManager().getItemId(item);
                    plugin.getLogger().info("[Debug] ID verification after pickup: " +
                        (verifyId != null ? "SUCCESS - " + verifyId : "FAILED - ID not persisted"));
                }
            }
        }

        // Reached by both branches, so the count shown includes each unit ID of stackable pickups.
        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] Player " + player.getName() + " now has " +
                plugin.getItemTracker().getPlayerItems(player.getUniqueId()).size() + " tracked items");
        }
    }

    /**
     * Prepares a valuable dropped stack so that onItemPickup and attemptSmartStack can restore its
     * IDs. A stackable stack moves its unit IDs and creator into entity metadata and loses the IDs
     * on the stack itself. A non-stackable stack keeps its ID on the stack and also gets a copy as
     * metadata. Drops of types that are not valuable are ignored.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onItemDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItemDrop().getItemStack();

        if (!plugin.getItemTracker().isValuableItem(item.getType().name())) return;

        // Handle stackable items differently
        if (plugin.getItemIDManager().isStackable(item)) {
            // Ensure stackable items have their individual IDs
            plugin.getItemIDManager().ensureStackedIds(item);
            List<String> stackIds = plugin.getItemIDManager().getStackedIds(item);

            // A null or empty list leaves the dropped stack untouched and logs nothing. It still
            // returns before the non-stackable path.
            if (stackIds != null && !stackIds.isEmpty()) {
                // Store IDs in metadata before clearing
                String idsData = String.join(",", stackIds);
                // The IDs are joined by commas, so three units give three IDs separated by two
                // commas. Pickup splits the string on the same character.
                event.getItemDrop().setMetadata("itemcheck_stacked_ids",
                        new FixedMetadataValue(plugin, idsData));
                UUID itemCreator = plugin.getItemIDManager().getItemCreator(item);
                // When the stack has no creator, the dropping player's UUID is stored instead, so
                // a stack dropped here always has a creator entry on the entity.
                event.getItemDrop().setMetadata("itemcheck_creator", new FixedMetadataValue(plugin,
                        (itemCreator != null ? itemCreator : player.getUniqueId()).toString()));

                // Clear the ID data from the dropped item
                ItemStack droppedItem = event.getItemDrop().getItemStack();
                // The IDs are cleared only after the metadata copy is made, so from here on they
                // exist only on the entity. The creator from the in-hand stack is then written
                // onto the cleared stack.
                plugin.getItemIDManager().getStackedItemManager().clearIds(droppedItem);

                // Keep the creator on the dropped item
                UUID creator = plugin.getItemIDManager().getItemCreator(item);
                if (creator != null) {
                    plugin.getItemIDManager().setItemCreator(droppedItem, creator);
                }

                // Update the dropped item
                event.getItemDrop().setItemStack(droppedItem);

                // Log drop for each ID
                for (String stackId : stackIds) {
                    // One DROP transaction per unit ID, from INVENTORY to GROUND.
                    plugin.getTransactionLogger().logTransaction(
                            player,
                            Transaction.TransactionType.DROP,
                            stackId,
                            item,
                            "INVENTORY",
                            "GROUND"
                    );
                }

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] " + player.getName() + " dropped stackable item with " +
                            stackIds.size() + " IDs (cleared NBT, stored in metadata)");
                }
            }
            return;
        }

        // Non-stackable item handling
        String itemId = plugin.getItemIDManager().getItemId(item);
        // An item that never had an ID gets one at drop time. No record, creator or source is
        // written on this path.
        if (itemId == null) {
            itemId = plugin.getItemIDManager().getOrCreateItemId(item);
        }

        // First update the dropped item with the ID
        plugin.getItemIDManager().setItemId(event.getItemDrop().getItemStack(), itemId);

        // Then explicitly set metadata on the entity
        event.getItemDrop().setMetadata("itemcheck_id",
            new FixedMetadataValue(plugin, itemId));

        // Logged after both the stack and the entity carry the ID, so the transaction ID matches
        // what pickup will read.
        plugin.getTransactionLogger().logTransaction(
                player,
                Transaction.TransactionType.DROP,
                itemId,
                item,
                "INVENTORY",
                "GROUND"
        );

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] " + player.getName() + " dropped item with ID: " + itemId);
        }
    }

    /**
     * Three stages run in order. First, a manual merge of cursor into slot for matching
     * stackables, which cancels the click and returns. Second, for every other click, the movement
     * is recorded and, when packet detection is on, validated. Third, for valuable items only, a
     * shift-click merge, or transaction logging and detection for shift-clicks and pickups. Menus
     * and creative-inventory clicks are skipped before any of this.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        // Check if inventory is GUI
        if (isGUIInventory(getInventoryTitle(event), event.getInventory())) {
            return;
        }

        Player player = (Player) event.getWhoClicked();

        // Ignore creative inventory clicks
        if (player.getGameMode() == GameMode.CREATIVE && event instanceof InventoryCreativeEvent) {
            return;
        }

        // Either value may be null. The merge test checks both before use, and later stages check
        // only item.
        ItemStack item = event.getCurrentItem();
        ItemStack cursor = event.getCursor();

        // If either the current item or cursor has stackable items involved in a merge; result
        // slots are left to the server
        if (item != null && cursor != null && event.getSlotType() != InventoryType.SlotType.RESULT &&
            plugin.getItemIDManager().isStackable(item) &&
            plugin.getItemIDManager().isStackable(cursor) &&
            item.getType() == cursor.getType() &&
            plugin.getItemIDManager().getStackedItemManager().canMerge(item, cursor) &&
            (event.getClick().isLeftClick() || event.getClick().isRightClick())) {

            // This is a potential merge - handle it
            event.setCancelled(true);

            // Get both item IDs
            List<String> itemIds = plugin.getItemIDManager().getStackedIds(item);
            List<String> cursorIds = plugin.getItemIDManager().getStackedIds(cursor);

            // A stack with no IDs is treated as an empty list, so units can still move even when
            // there are no IDs to move with them.
            if (itemIds == null) itemIds = new ArrayList<>();
            if (cursorIds == null) cursorIds = new ArrayList<>();

            // Calculate how many items can be merged
            int maxStack = item.getMaxStackSize();
            int spaceInSlot = maxStack - item.getAmount();
            // Example: the slot holds 50 of 64 and the cursor holds 30. Space is 14, so 14 units
            // and the first 14 cursor IDs move, leaving 64 in the slot and 16 on the cursor. With
            // PLACE_ONE only 1 moves. A full slot gives 0, and nothing changes, although the click
            // stays cancelled.
            int amountToMove = Math.min(spaceInSlot, event.getAction() == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount());

            if (amountToMove > 0) {
                // Move track IDs
                List<String> idsToMove = new ArrayList<>();
                // IDs are taken from the front of the cursor list. If it holds fewer IDs than
                // units being moved, all of them go.
                for (int i = 0; i < amountToMove && i < cursorIds.size(); i++) {
                    idsToMove.add(cursorIds.get(i));
                }

                // Add tracked IDs to the slot item
                itemIds.addAll(idsToMove);
                // The slot ends up with its own IDs first, followed by the ones just moved.
                plugin.getItemIDManager().getStackedItemManager().setIndividualIds(item, itemIds);

                // Remove from cursor
                cursorIds = new ArrayList<>(cursorIds.subList(idsToMove.size(), cursorIds.size()));
                // The cursor keeps only the IDs after those moved, so no ID ends up on both
                // stacks.
                plugin.getItemIDManager().getStackedItemManager().setIndividualIds(cursor, cursorIds);

                // Update amounts
                item.setAmount(item.getAmount() + amountToMove);
                cursor.setAmount(cursor.getAmount() - amountToMove);

                // An emptied cursor is cleared explicitly rather than left as a stack with zero
                // amount.
                if (cursor.getAmount() <= 0) {
                    player.setItemOnCursor(null);
                }

                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Manually merged " + amountToMove + " stackable items");
                }
            }
            // The merge path returns before movement recording, so manual merges never reach the
            // movement tracker, the transaction log or detection.
            return;
        }

            // Track movement in all inventories
            movementTracker.recordMovement(player, event.getSlot(), event.getRawSlot(),
                    item, event.getClick(), event.getAction());

            // Check for suspicious movement patterns
            if (plugin.isPacketEventsEnabled() && plugin.getConfig().getBoolean("packet-detection.enabled", true)) {
                // Validation needs both plugin.isPacketEventsEnabled() and
                // packet-detection.enabled (default true). Movements are recorded either way.
                InventoryMovementTracker.ValidationResult validation = movementTracker.validateMovement(player);

                // Only invalid results with confidence strictly above 0.7 are reported; a result
                // of exactly 0.7 is not.
                if (!validation.isValid && validation.confidence > 0.7) {
                    // Report high-confidence suspicious activity
                    plugin.getDetectionEngine().reportSuspiciousActivity(
                            player,
                            "Suspicious inventory movement: " + validation.reason,
                            validation.confidence,
                            item
                    );
                }
            }

        // The movement above was recorded for every item, but everything below handles valuable
        // types only.
        if (item == null || !plugin.getItemTracker().isValuableItem(item.getType().name())) return;

        // Handle shift-click with stacking
        if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
            // The destination is the other side of the view. A click in the player's own inventory
            // sends to the top inventory, and any other click sends to the player's inventory.
            Inventory targetInventory = event.getClickedInventory() == event.getWhoClicked().getInventory() ?
                    event.getView().getTopInventory() : event.getWhoClicked().getInventory();

            // Check for merging stackable items during shift-click; result slots are left to the server
            if (plugin.getItemIDManager().isStackable(item) && event.getSlotType() != InventoryType.SlotType.RESULT) {
                // Only the first slot with room that can merge receives items. The method then
                // returns, and any amount that did not fit stays in the source slot.
                for (int i = 0; i < targetInventory.getSize(); i++) {
                    ItemStack targetSlot = targetInventory.getItem(i);
                    // A target slot must already hold the same type, have room left and pass
                    // canMerge. Empty slots are never chosen here, so a shift-click into empty
                    // space falls through to the normal logging path.
                    if (targetSlot != null && targetSlot.getType() == item.getType() &&
                        targetSlot.getAmount() < targetSlot.getMaxStackSize() &&
                        plugin.getItemIDManager().getStackedItemManager().canMerge(targetSlot, item)) {

                        // We need to merge manually to handle IDs
                        event.setCancelled(true);

                        List<String> targetIds = plugin.getItemIDManager().getStackedIds(targetSlot);
                        List<String> itemIds = plugin.getItemIDManager().getStackedIds(item);

                        if (targetIds == null) targetIds = new ArrayList<>();
                        if (itemIds == null) itemIds = new ArrayList<>();

                        int maxStack = item.getMaxStackSize();
                        int spaceInSlot = maxStack - targetSlot.getAmount();
                        // Example: the target holds 60 of 64 and the source holds 10. Four units
                        // and the first 4 source IDs move, the target reaches 64 and the source
                        // keeps 6 along with its remaining IDs.
                        int amountToMove = Math.min(spaceInSlot, item.getAmount());

                        if (amountToMove > 0) {
                            List<String> idsToMove = new ArrayList<>();
                            for (int j = 0; j < amountToMove && j < itemIds.size(); j++) {
                                idsToMove.add(itemIds.get(j));
                            }

                            targetIds.addAll(idsToMove);
                            plugin.getItemIDManager().getStackedItemManager().setIndividualIds(targetSlot, targetIds);

                            itemIds = new ArrayList<>(itemIds.subList(idsToMove.size(), itemIds.size()));
                            plugin.getItemIDManager().getStackedItemManager().setIndividualIds(item, itemIds);

                            targetSlot.setAmount(targetSlot.getAmount() + amountToMove);
                            item.setAmount(item.getAmount() - amountToMove);

                            if (item.getAmount() <= 0) {
                                // A source slot that moved everything is cleared through the event
                                // by setting it to null.
                                event.setCurrentItem(null);
                            }

                            if (plugin.isDebugMode()) {
                                plugin.getLogger().info("[Debug] Shift-click merged " + amountToMove + " stackable items");
                            }
                        }
                        return;
                    }
                }
            }

            // A shift-click of a valuable that was not merged gets an ID if it has none, then
            // tracking, an INVENTORY_MOVE transaction named by source and target types, and
            // detection. Unlike onItemPickup, this detection runs without checking the grace
            // window.
            String itemId = plugin.getItemIDManager().getOrCreateItemId(item);
            ItemFingerprint fingerprint = plugin.getItemTracker().trackItem(item, player, itemId);

            if (fingerprint != null) {
                // Log movement
                String source = getInventoryType(event.getClickedInventory());
                String destination = getInventoryType(targetInventory);

                plugin.getTransactionLogger().logTransaction(
                        player,
                        Transaction.TransactionType.INVENTORY_MOVE,
                        itemId,
                        item,
                        source,
                        destination
                );

                // Check for suspicious patterns
                DetectionResult result = plugin.getDetectionEngine().checkItem(player, item, itemId);

                // Cancelling needs detection.prevent-actions.prevent-move, which defaults to
                // false. A flag here does not add to the player's flag count the way onItemPickup
                // does.
                if (!result.isSafe() && plugin.getConfig().getBoolean("detection.prevent-actions.prevent-move", false)) {
                    event.setCancelled(true);
                    player.sendMessage("§c[AntiDupe] This item has been flagged as suspicious!");
                }
            }
        } else if (event.getAction() == InventoryAction.PICKUP_ALL ||
                   event.getAction() == InventoryAction.PICKUP_HALF) {

            // PICKUP_ALL and PICKUP_HALF lift the stack onto the cursor, and the move is logged
            // with PLAYER_INVENTORY as destination. Other actions on valuables are recorded only
            // by the movement tracker above.
            String itemId = plugin.getItemIDManager().getOrCreateItemId(item);
            ItemFingerprint fingerprint = plugin.getItemTracker().trackItem(item, player, itemId);

            if (fingerprint != null) {
                // Log pickup
                String source = getInventoryType(event.getClickedInventory());
                String destination = "PLAYER_INVENTORY";

                plugin.getTransactionLogger().logTransaction(
                        player,
                        Transaction.TransactionType.INVENTORY_MOVE,
                        itemId,
                        item,
                        source,
                        destination
                );

                // Run detection
                DetectionResult result = plugin.getDetectionEngine().checkItem(player, item, itemId);

                // Uses the same prevent-move setting and message as the shift-click branch.
                if (!result.isSafe() && plugin.getConfig().getBoolean("detection.prevent-actions.prevent-move", false)) {
                    event.setCancelled(true);
                    player.sendMessage("§c[AntiDupe] This item has been flagged as suspicious!");
                }
            }
        }
    }

    /**
     * Logs a dragged valuable stack once, as the cursor held it before the drag, with source DRAG
     * and destination INVENTORY. The slots it was spread over are not examined, and no detection
     * runs.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        // Check if inventory is GUI
        if (isGUIInventory(getInventoryTitle(event), event.getInventory())) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getOldCursor();

        if (item == null || !plugin.getItemTracker().isValuableItem(item.getType().name())) return;

        // The ID comes from the old cursor stack, so a drag that splits it over several slots is
        // still logged under a single ID.
        String itemId = plugin.getItemIDManager().getOrCreateItemId(item);
        ItemFingerprint fingerprint = plugin.getItemTracker().trackItem(item, player, itemId);

        if (fingerprint != null) {
            // Log drag action
            plugin.getTransactionLogger().logTransaction(
                    player,
                    Transaction.TransactionType.INVENTORY_MOVE,
                    itemId,
                    item,
                    "DRAG",
                    "INVENTORY"
            );
        }
    }

    // Before onInventoryClick, which also receives the craft and would count its gain first.
    @EventHandler(priority = EventPriority.NORMAL)
    public void onCraft(CraftItemEvent event) {
        // Only crafts by players outside a menu are handled.
        if (!(event.getWhoClicked() instanceof Player)) return;

        // Check if inventory is GUI
        if (isGUIInventory(getInventoryTitle(event), event.getInventory())) {
            return;
        }

        Player player = (Player) event.getWhoClicked();
        // The ID, creator and source are set on the result slot's stack.
        ItemStack result = event.getCurrentItem();

        // Only valuable result types are marked and tracked.
        if (!plugin.getItemTracker().isValuableItem(result.getType().name())) return;

        // The crafting player becomes creator and CRAFTED the source before the item is tracked
        // and checked.
        String itemId = plugin.getItemIDManager().getOrCreateItemId(result);

        // Mark as legitimate craft
        plugin.getItemIDManager().setItemCreator(result, player.getUniqueId());
        plugin.getItemIDManager().setItemSource(result, "CRAFTED");

        ItemFingerprint fingerprint = plugin.getItemTracker().trackItem(result, player, itemId);

        if (fingerprint != null) {
            // Log craft
            plugin.getTransactionLogger().logTransaction(
                    player,
                    Transaction.TransactionType.CRAFT,
                    itemId,
                    result,
                    "CRAFTING",
                    "INVENTORY"
            );

            // Run detection
            DetectionResult detectionResult = plugin.getDetectionEngine().checkItem(player, result, itemId);

            // Cancel craft only if explicitly configured and item is flagged
            if (!detectionResult.isSafe() && plugin.getConfig().getBoolean("detection.prevent-actions.prevent-craft", false)) {
                // Cancelling needs detection.prevent-actions.prevent-craft, which defaults to
                // false. The creator and source already written on the result stack stay there
                // even when the craft is cancelled.
                event.setCancelled(true);
                player.sendMessage("§c[AntiDupe] Crafting blocked due to suspicious activity!");
            }
        }
    }

    /**
     * A menu marks the player in playersInGUI and goes no further. For chests, ender chests,
     * shulker boxes, barrels and hoppers, it snapshots every filled slot, checks the enchantments
     * of valuable items, suggests valuable patterns that are not registered, and opens a session
     * that onInventoryClose closes. Other inventory types are ignored.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();

        // Check if it's a GUI
        if (isGUIInventory(getInventoryTitle(event), event.getInventory())) {
            playersInGUI.add(player.getUniqueId());
            return;
        }

        // Scan container contents for valuable items
        if (event.getInventory().getType() == InventoryType.CHEST ||
            event.getInventory().getType() == InventoryType.ENDER_CHEST ||
            event.getInventory().getType() == InventoryType.SHULKER_BOX ||
            event.getInventory().getType() == InventoryType.BARREL ||
            event.getInventory().getType() == InventoryType.HOPPER) {

            // Create new container session for tracking
            ContainerSession session = new ContainerSession(event.getInventory().getType().name());

            // Store original inventory snapshot
            int slot = 0;
            // slot counts every position, empty ones included, so the keys match the indexes of
            // getContents that analyzeContainerSession walks at close.
            for (ItemStack item : event.getInventory().getContents()) {
                if (item != null && !item.getType().isAir()) {
                    session.originalContents.put(slot, item.clone());

                    // Every filled slot goes into the snapshot, but only valuable items get the
                    // enchantment check and registry suggestion.
                    if (plugin.getItemTracker().isValuableItem(item.getType().name())) {
                        // Check for suspicious items
                        checkEnchantedItem(player, item);

                        // Register the item pattern for future detection
                        RegisteredItem registeredItem = plugin.getItemRegistry().findMatchingItem(item);
                        if (registeredItem == null) {
                            plugin.getItemRegistry().suggestItem(item);
                        }
                    }
                }
                slot++;
            }

            // Overwrites any session already stored for this player.
            containerSessions.put(player.getUniqueId(), session);

            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] " + player.getName() + " opened " +
                    event.getInventory().getType() + " with " +
                    session.originalContents.size() + " items");
            }
        }
    }

    /**
     * Scores each enchantment as its table value times its level (5 when unlisted) and adds the
     * scores up. Any level above the enchantment's maximum is reported at confidence 0.8, and the
     * score test is then skipped. Otherwise a total over 100 is reported at 0.6. Example:
     * Sharpness V (50), Looting III (36), Unbreaking III (18) and Mending I (20) give 124, so an
     * item with only legal levels is still reported.
     */
    private void checkEnchantedItem(Player player, ItemStack item) {
        // Check for suspicious enchantments
        if (!item.hasItemMeta() || !item.getItemMeta().hasEnchants()) return;

        Map<Enchantment, Integer> enchants = item.getItemMeta().getEnchants();
        int totalValue = 0;
        boolean hasIllegalLevels = false;

        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            Enchantment enchant = entry.getKey();
            int level = entry.getValue();

            // Check for illegal levels (above vanilla max)
            if (level > enchant.getMaxLevel()) {
                hasIllegalLevels = true;
            }

            // Calculate approximate value
            String enchantName = enchant.getKey().getKey().toUpperCase();
            Integer baseValue = enchantmentValues.getOrDefault(enchantName, 5);
            totalValue += baseValue * level;
        }

        if (hasIllegalLevels) {
            plugin.getDetectionEngine().reportSuspiciousActivity(
                player,
                "Item with illegal enchantment levels: " + item.getType(),
                0.8,
                item
            );
        } else if (totalValue > 100) { // Unreasonably high value
            plugin.getDetectionEngine().reportSuspiciousActivity(
                player,
                "Overly enchanted item: " + item.getType(),
                0.6,
                item
            );
        }

        // Debug logging uses a lower cut of 50, so a total from 51 to 100 shows in the log without
        // any report.
        if (plugin.isDebugMode() && totalValue > 50) {
            plugin.getLogger().info("[Debug] High-value enchanted item found: " + item.getType() +
                " value:" + totalValue + " owner:" + player.getName());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        // Runs for every close, menus included, so playersInGUI is cleared whatever was open. Only
        // inventories that started a session are analysed.
        if (!(event.getPlayer() instanceof Player)) return;

        Player player = (Player) event.getPlayer();
        playersInGUI.remove(player.getUniqueId());

        // Analyze container session
        ContainerSession session = containerSessions.remove(player.getUniqueId());
        if (session != null) {
            analyzeContainerSession(player, session, event.getInventory());
        }
    }

    /**
     * Compares the contents at close, slot by slot, with the snapshot taken at open. A slot counts
     * as removed when it held something and is now empty, and as added when it was empty and is
     * now filled. A slot whose stack changed type or amount counts as neither, and the counts are
     * of slots, not units.
     */
    private void analyzeContainerSession(Player player, ContainerSession session, Inventory inventory) {
        long sessionDuration = System.currentTimeMillis() - session.openTime;

        // Check for ultra-fast interaction (duping indicator)
        if (sessionDuration < 100) { // Less than 100ms
            session.suspicious = true;
            if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] Ultra-fast container interaction: " +
                    player.getName() + " - " + sessionDuration + "ms");
            }
        }

        // Count slots that were emptied or filled during the session
        int currentSlot = 0;
        for (ItemStack currentItem : inventory.getContents()) {
            // A slot with no snapshot entry was empty at open, because empty slots were never
            // stored.
            ItemStack originalItem = session.originalContents.get(currentSlot);

            if (originalItem != null && (currentItem == null || currentItem.getType().isAir())) {
                session.itemsRemoved++;
            } else if (originalItem == null || originalItem.getType().isAir()) {
                if (currentItem != null && !currentItem.getType().isAir()) {
                    session.itemsAdded++;
                }
            }
            currentSlot++;
        }

        // Report suspicious activity
        if (session.itemsRemoved > 20 && sessionDuration < 2000) { // 20+ items in under 2 seconds
            // Example: 25 slots emptied in 1 500 ms is more than 20 and under 2 000, so it is
            // reported at 0.7. The same 25 emptied in 2 500 ms is not reported.
            plugin.getDetectionEngine().reportSuspiciousActivity(
                player,
                "Rapid container looting: " + session.itemsRemoved + " items in " + sessionDuration + "ms",
                0.7
            );
        }

        if (session.itemsAdded > 30 && sessionDuration < 3000) { // Massive filling
            // Filling needs more than 30 newly filled slots within 3 000 ms. Among the session
            // types, only a double chest, with 54 slots, has more than 30 slots.
            plugin.getDetectionEngine().reportSuspiciousActivity(
                player,
                "Rapid container filling: " + session.itemsAdded + " items in " + sessionDuration + "ms",
                0.6
            );
        }

        // Logs only sessions where at least one slot was emptied or filled.
        if (plugin.isDebugMode() && (session.itemsAdded > 0 || session.itemsRemoved > 0)) {
            plugin.getLogger().info("[Debug] Container session ended: " + player.getName() +
                " - Added:" + session.itemsAdded + " Removed:" + session.itemsRemoved +
                " Duration:" + sessionDuration + "ms");
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onTrade(PlayerInteractEntityEvent event) {
        // Right-clicking another player only sends a debug message to the clicker; nothing is
        // tracked or cancelled.
        if (event.getRightClicked() instanceof Player) {
            Player player = event.getPlayer();
            Player target = (Player) event.getRightClicked();

            // Notify about potential P2P trade initiation in debug mode
            if (plugin.isDebugMode()) {
                player.sendMessage("§7[Debug] Trade initiated with " + target.getName());
            }
        }
    }

    /**
     * Smart stacking integration - automatically stack ALL compatible items
     * @param player The player attempting to pick up items
     * @param itemEntity The item entity being picked up
     * @return true if items were fully stacked and entity should be removed
     */
    private boolean attemptSmartStack(Player player, Item itemEntity) {
        // Merges a ground stack into slots 0 to 35 of the player's inventory. It first tops up
        // matching stacks, then fills empty slots, carrying one ID per unit moved. A full
        // placement tracks and logs every ID of the original stack and returns true. A partial one
        // shrinks the ground stack to what is left and returns false.
        ItemStack itemToPickup = itemEntity.getItemStack();
        if (itemToPickup == null || itemToPickup.getType() == Material.AIR) {
            return false;
        }

        // Check if item is stackable
        if (!plugin.getItemIDManager().isStackable(itemToPickup)) {
            return false; // Not a stackable item type
        }

        // IDs that onItemDrop stored on the entity come back before any new ones are made
        if (itemEntity.hasMetadata("itemcheck_stacked_ids")) {
            plugin.getItemIDManager().getStackedItemManager().setIndividualIds(itemToPickup,
                    Arrays.asList(itemEntity.getMetadata("itemcheck_stacked_ids").get(0).asString().split(",")));
        }

        // Ensure the picked up item has IDs
        plugin.getItemIDManager().ensureStackedIds(itemToPickup);

        PlayerInventory inventory = player.getInventory();
        // remaining is a clone, so units and IDs are taken from it while itemToPickup keeps the
        // full ID list used for tracking after a full placement.
        ItemStack remaining = itemToPickup.clone();
        // The ground stack's maximum is used for every slot. canItemsStack requires the same type,
        // so this matches the slot's own maximum.
        int maxStackSize = itemToPickup.getMaxStackSize();
        boolean anyStacked = false;

        // First pass: try to stack with existing items
        for (int i = 0; i < 36 && remaining.getAmount() > 0; i++) { // Main inventory only
            ItemStack slot = inventory.getItem(i);

            // Only null slots are skipped here. An air stack goes on to canItemsStack and is
            // rejected there by the type check.
            if (slot == null) continue;

            // Check if items can stack
            if (canItemsStack(slot, remaining)) {
                // Ensure existing item has IDs before merging
                plugin.getItemIDManager().ensureStackedIds(slot);

                int spaceInSlot = maxStackSize - slot.getAmount();
                if (spaceInSlot > 0) {
                    // Example: slot 3 holds 60 of 64 and 20 are picked up. Four units and the
                    // first 4 IDs move, leaving 16 for later slots.
                    int amountToAdd = Math.min(spaceInSlot, remaining.getAmount());

                    // Merge IDs between items
                    List<String> remainingIds = plugin.getItemIDManager().getStackedIds(remaining);
                    List<String> slotIds = plugin.getItemIDManager().getStackedIds(slot);

                    // If either stack has no ID list, the units still move but no IDs do.
                    if (remainingIds != null && slotIds != null) {
                        // Move IDs from remaining to slot
                        List<String> idsToMove = new ArrayList<>();
                        for (int j = 0; j < amountToAdd && j < remainingIds.size(); j++) {
                            idsToMove.add(remainingIds.get(j));
                        }
                        slotIds.addAll(idsToMove);
                        plugin.getItemIDManager().getStackedItemManager().setIndividualIds(slot, slotIds);

                        // Remove IDs from remaining
                        remainingIds = new ArrayList<>(remainingIds.subList(idsToMove.size(), remainingIds.size()));
                        plugin.getItemIDManager().getStackedItemManager().setIndividualIds(remaining, remainingIds);
                    }

                    slot.setAmount(slot.getAmount() + amountToAdd);
                    remaining.setAmount(remaining.getAmount() - amountToAdd);
                    anyStacked = true;

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Smart stacked " + amountToAdd +
                                " items into existing stack at slot " + i);
                    }
                }
            }
        }

        // Second pass: if still have items remaining, create new stacks
        if (remaining.getAmount() > 0) {
            for (int i = 0; i < 36 && remaining.getAmount() > 0; i++) { // Main inventory only
                ItemStack slot = inventory.getItem(i);
                if (slot == null || slot.getType() == Material.AIR) {
                    // Each empty slot takes up to a full stack. Continuing the example, the 16
                    // units left fill the first empty slot.
                    int amountToPlace = Math.min(maxStackSize, remaining.getAmount());
                    ItemStack newStack = remaining.clone();
                    newStack.setAmount(amountToPlace);

                    // Split IDs for the new stack
                    List<String> remainingIds = plugin.getItemIDManager().getStackedIds(remaining);
                    // IDs are split only when remaining holds at least as many as are placed.
                    // Otherwise the new stack keeps the ID list it cloned from remaining,
                    // unchanged.
                    if (remainingIds != null && remainingIds.size() >= amountToPlace) {
                        List<String> newStackIds = new ArrayList<>(remainingIds.subList(0, amountToPlace));
                        plugin.getItemIDManager().getStackedItemManager().setIndividualIds(newStack, newStackIds);

                        // Remove these IDs from remaining
                        remainingIds = new ArrayList<>(remainingIds.subList(amountToPlace, remainingIds.size()));
                        plugin.getItemIDManager().getStackedItemManager().setIndividualIds(remaining, remainingIds);
                    }

                    // The new stack goes straight into the slot. When everything fits, the caller
                    // cancels the vanilla pickup.
                    inventory.setItem(i, newStack);
                    remaining.setAmount(remaining.getAmount() - amountToPlace);
                    anyStacked = true;

                    if (plugin.isDebugMode()) {
                        plugin.getLogger().info("[Debug] Smart created new stack at slot " + i +
                                " with " + amountToPlace + " items");
                    }
                }
            }
        }

        // If all items were stacked, track the pickup
        if (anyStacked && remaining.getAmount() == 0) {
            // Track the pickup for valuable items
            if (plugin.getItemTracker().isValuableItem(itemToPickup.getType().name())) {
                // Each ID of the original ground stack gets tracking and a PICKUP transaction. No
                // records are created and no detection runs on this path.
                List<String> stackIds = plugin.getItemIDManager().getStackedIds(itemToPickup);
                if (stackIds != null) {
                    for (String stackId : stackIds) {
                        plugin.getItemTracker().trackItem(itemToPickup, player, stackId);
                        plugin.getTransactionLogger().logTransaction(
                                player,
                                Transaction.TransactionType.PICKUP,
                                stackId,
                                itemToPickup,
                                "GROUND",
                                "INVENTORY"
                        );
                    }
                }
            }

                    // Audio feedback for auto-stacked items
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 0.5f, 1.0f);
                    // Played only after a full placement, just before returning true.
                    return true; // Entity should be removed
                }

                // Partly stacked: only the rest stays on the ground, with its own IDs, so the
                // pickup does not add the stacked units again
                if (anyStacked) {
                    // The entity keeps only the leftover units, because the stacked units already
                    // sit in the inventory.
                    itemEntity.setItemStack(remaining);
                    // The metadata is rewritten only when it existed before. The next pickup then
                    // restores the IDs of the remainder rather than the full original list.
                    if (itemEntity.hasMetadata("itemcheck_stacked_ids")) {
                        itemEntity.setMetadata("itemcheck_stacked_ids", new FixedMetadataValue(plugin,
                                String.join(",", plugin.getItemIDManager().getStackedIds(remaining))));
                    }
                }
                return false; // Partial stacking or no stacking occurred
            }

            /**
             * Check if two items can stack
             * @param item1 First item
             * @param item2 Second item
             * @return true if items can stack
             */
            private boolean canItemsStack(ItemStack item1, ItemStack item2) {
                // Checks run in order: nulls, type, stack size, and a refusal for any material
                // with durability. Types the ID manager counts as stackable defer wholly to
                // canMerge. Others compare presence and value of display name, lore, enchantments,
                // the unbreakable flag, potion base data and custom effects, then durability.
                if (item1 == null || item2 == null) return false;

                // Check type
                if (item1.getType() != item2.getType()) return false;

                // Check if stackable at all
                if (item1.getMaxStackSize() <= 1 || item2.getMaxStackSize() <= 1) return false;

                // Don't stack items that have durability
                if (item1.getType().getMaxDurability() > 0) return false;

                // Use the comparison from StackedItemManager
                if (plugin.getItemIDManager().isStackable(item1)) {
                    return plugin.getItemIDManager().getStackedItemManager().canMerge(item1, item2);
                }

                // Fall back to our own comparison for non-stackable-marked items
                // Check metadata exists in both or neither
                if (item1.hasItemMeta() != item2.hasItemMeta()) return false;

                // Both stacks have meta or neither does, because of the check just above.
                if (item1.hasItemMeta()) {
                    ItemMeta meta1 = item1.getItemMeta();
                    ItemMeta meta2 = item2.getItemMeta();

                    // Check display name
                    if (meta1.hasDisplayName() != meta2.hasDisplayName()) return false;
                    if (meta1.hasDisplayName() && !meta1.getDisplayName().equals(meta2.getDisplayName())) {
                        return false;
                    }

                    // Check lore
                    if (meta1.hasLore() != meta2.hasLore()) return false;
                    if (meta1.hasLore() && !meta1.getLore().equals(meta2.getLore())) return false;

                    // Check enchantments
                    if (meta1.hasEnchants() != meta2.hasEnchants()) return false;
                    if (meta1.hasEnchants() && !meta1.getEnchants().equals(meta2.getEnchants())) {
                        return false;
                    }

                    // Check unbreakable status
                    if (meta1.isUnbreakable() != meta2.isUnbreakable()) return false;

                    // Check potion effects for all potion types
                    if (meta1 instanceof PotionMeta &&
                            meta2 instanceof PotionMeta) {
                        PotionMeta potion1 = (PotionMeta) meta1;
                        PotionMeta potion2 = (PotionMeta) meta2;

                        // An exception thrown while reading or comparing base data skips only that
                        // comparison; custom effects are still compared below.
                        try {
                            // Handle potion base data if available
                            if (potion1.getBasePotionData() != null && potion2.getBasePotionData() != null) {
                                if (!potion1.getBasePotionData().equals(potion2.getBasePotionData())) {
                                    return false;
                                }
                            } else if (potion1.getBasePotionData() != potion2.getBasePotionData()) {
                                // When exactly one side is null, the references differ and the
                                // stacks are refused. When both are null, the check passes.
                                return false;
                            }
                        } catch (Exception e) {
                            // Fallback for versions without getBasePotionData
                        }

                        // Check custom effects
                        if (!potion1.getCustomEffects().equals(potion2.getCustomEffects())) {
                            return false;
                        }
                    }
                }

                // Check durability as final check
                if (item1.getDurability() != item2.getDurability()) return false;

                // Every compared property matched, so the stacks may merge.
                return true;
            }

            /**
             * Names an inventory for transaction logs. null gives UNKNOWN, PLAYER becomes
             * PLAYER_INVENTORY, and every other type, the four listed cases included, returns its
             * enum name.
             */
            private String getInventoryType(Inventory inventory) {
        if (inventory == null) return "UNKNOWN";

        switch (inventory.getType()) {
            case CHEST:
                return "CHEST";
            case ENDER_CHEST:
                return "ENDER_CHEST";
            case SHULKER_BOX:
                return "SHULKER_BOX";
            case HOPPER:
                return "HOPPER";
            case PLAYER:
                return "PLAYER_INVENTORY";
            default:
                return inventory.getType().name();
        }
    }

    /**
     * Returns true for a title containing a § colour code or any listed word in any letter case,
     * and then for any inventory without a holder. Everything else counts as a real inventory.
     * Matching is by substring, so a title such as "Workshop" matches shop.
     */
    private boolean isGUIInventory(String title, Inventory inventory) {
        // Only block obvious GUIs
        if (title == null) return false;

        // Check for color codes (indicates custom GUI)
        if (title.contains("§")) return true;

        // Common GUI titles
        String lowerTitle = title.toLowerCase();
        // A single matching word is enough; for example, "Player Trade" matches trade.
        if (lowerTitle.contains("gui") ||
            lowerTitle.contains("menu") ||
            lowerTitle.contains("shop") ||
            lowerTitle.contains("kit") ||
            lowerTitle.contains("warp") ||
            lowerTitle.contains("home") ||
            lowerTitle.contains("spawn") ||
            lowerTitle.contains("admin") ||
            lowerTitle.contains("staff") ||
            lowerTitle.contains("rank") ||
            lowerTitle.contains("perk") ||
            lowerTitle.contains("settings") ||
            lowerTitle.contains("options") ||
            lowerTitle.contains("profile") ||
            lowerTitle.contains("stats") ||
            lowerTitle.contains("skill") ||
            lowerTitle.contains("quest") ||
            lowerTitle.contains("job") ||
            lowerTitle.contains("faction") ||
            lowerTitle.contains("clan") ||
            lowerTitle.contains("party") ||
            lowerTitle.contains("friend") ||
            lowerTitle.contains("trade") ||
            lowerTitle.contains("auction") ||
            lowerTitle.contains("sell") ||
            lowerTitle.contains("buy")) return true;

        // Special AntiDupe GUIs - MUST be excluded from tracking
        if (lowerTitle.contains("itemcheck") ||
            lowerTitle.contains("antidupe") ||
            lowerTitle.contains("detection") ||
            lowerTitle.contains("alert") ||
            lowerTitle.contains("dashboard") ||
            lowerTitle.contains("registry") ||
            lowerTitle.contains("statistics") ||
            lowerTitle.contains("performance")) return true;

        // Check if inventory has no holder (typically GUIs)
        if (inventory != null && inventory.getHolder() == null) {
            // Custom inventories without holder are often GUIs
            return true;
        }

        // Check for problematic inventory types
        if (inventory != null) {
            // Anvil, Beacon, Brewing, Enchanting, etc. use virtual inventories
            if (inventory.getType() == InventoryType.ANVIL ||
                inventory.getType() == InventoryType.BEACON ||
                inventory.getType() == InventoryType.BREWING ||
                inventory.getType() == InventoryType.ENCHANTING ||
                inventory.getType() == InventoryType.FURNACE ||
                inventory.getType() == InventoryType.WORKBENCH ||
                inventory.getType() == InventoryType.MERCHANT ||
                inventory.getType() == InventoryType.CRAFTING ||
                inventory.getType() == InventoryType.CREATIVE) {
                return false; // These are not GUIs, they're real inventories
            }
        }

        // A holder-backed inventory whose title passed every word check is treated as real,
        // whatever its type.
        return false;
    }
}
