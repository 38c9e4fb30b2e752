/*
 * Main plugin class that builds the item-tracking and duplication-detection components, hooks them
 * into the server, and exposes them through getters to the listeners and commands it constructs
 * with a reference to itself. PacketEvents is set up in three steps: load in onLoad, init in
 * onEnable, terminate in onDisable. The packetEventsEnabled flag carries the outcome between these
 * steps, and any failure turns packet support off for the rest of the run. onEnable creates
 * components before it registers listeners, commands and timers, because all of those read the
 * component fields. scanPlayerInventory is the on-demand check: it assigns IDs, runs shulker,
 * engine and rollback checks, and returns a count of suspicious findings.
 */
package IC.itemCheck;

import IC.itemCheck.commands.AntiDupeCommand;
import IC.itemCheck.core.ItemFingerprint;
import IC.itemCheck.core.ItemTracker;
import IC.itemCheck.detection.BookExploitDetector;
import IC.itemCheck.detection.ChunkTracker;
import IC.itemCheck.detection.ContainerTracker;
import IC.itemCheck.detection.DetectionResult;
import IC.itemCheck.detection.DetectionWeights;
import IC.itemCheck.detection.DupeDetectionConfig;
import IC.itemCheck.detection.DupeDetectionEngine;
import IC.itemCheck.detection.InventorySnapshot;
import IC.itemCheck.detection.PacketAnalyzer;
import IC.itemCheck.detection.ShulkerBoxDetector;
import IC.itemCheck.effects.ParticleEffectsManager;
import org.bstats.bukkit.Metrics;
import IC.itemCheck.libs.packetevents.PacketEvents;
import IC.itemCheck.libs.packetevents.io.factory.spigot.SpigotPacketEventsBuilder;
import IC.itemCheck.listeners.AnvilListener;
import IC.itemCheck.listeners.BlockMiningListener;
import IC.itemCheck.listeners.BrewingListener;
import IC.itemCheck.listeners.ChatInputListener;
import IC.itemCheck.listeners.DeathTrackingListener;
import IC.itemCheck.listeners.EnchantingListener;
import IC.itemCheck.listeners.FishingListener;
import IC.itemCheck.listeners.FurnaceListener;
import IC.itemCheck.listeners.HopperListener;
import IC.itemCheck.listeners.InventoryListener;
import IC.itemCheck.listeners.MobDropListener;
import IC.itemCheck.listeners.SmithingListener;
import IC.itemCheck.listeners.UpdateNotificationListener;
import IC.itemCheck.listeners.VillagerTradeListener;
import IC.itemCheck.notifications.DiscordWebhook;
import IC.itemCheck.quarantine.QuarantineManager;
import IC.itemCheck.registration.CustomItemRegistry;
import IC.itemCheck.scanner.AsyncBatchScanner;
import IC.itemCheck.source.ItemSourceTracker;
import IC.itemCheck.storage.DataStorage;
import IC.itemCheck.transaction.TransactionLogger;
import IC.itemCheck.utils.InventoryStatistics;
import IC.itemCheck.utils.ItemIDManager;
import IC.itemCheck.utils.LanguageManager;
import IC.itemCheck.utils.UpdateChecker;
import IC.itemCheck.utils.VersionCompatibility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class ItemCheck extends JavaPlugin {

    /**
     * Component fields stay null until initializeComponents runs in onEnable, so onDisable checks
     * each one it uses before calling it.
     */
    private ItemTracker itemTracker;
    private TransactionLogger transactionLogger;
    private DupeDetectionEngine detectionEngine;
    private CustomItemRegistry itemRegistry;

    private ContainerTracker containerTracker;
    private ShulkerBoxDetector shulkerDetector;
    private ItemSourceTracker sourceTracker;
    private ChunkTracker chunkTracker;
    private InventorySnapshot inventorySnapshot;

    private DataStorage dataStorage;
    private ItemIDManager itemIDManager;

    private PacketAnalyzer packetAnalyzer;
    private BookExploitDetector bookExploitDetector;
    private DiscordWebhook discordWebhook;
    private QuarantineManager quarantineManager;
    private AsyncBatchScanner batchScanner;
    private InventoryStatistics inventoryStats;

    // Listeners
    private BlockMiningListener blockMiningListener;
    /**
     * Created in onEnable before loadConfiguration runs, and refreshed in place by reloadPlugin.
     */
    private LanguageManager languageManager;
    private ParticleEffectsManager particleEffectsManager;
    private DetectionWeights detectionWeights;
    private UpdateChecker updateChecker;

    // Location-based listeners
    private FurnaceListener furnaceListener;
    private HopperListener hopperListener;
    private BrewingListener brewingListener;
    private AnvilListener anvilListener;
    private EnchantingListener enchantingListener;
    private SmithingListener smithingListener;
    private MobDropListener mobDropListener;
    private FishingListener fishingListener;
    private VillagerTradeListener villagerTradeListener;
    private DeathTrackingListener deathTrackingListener;
    private ChatInputListener chatInputListener;

    /**
     * Read from the debug-mode key by loadConfiguration and written back by setDebugMode. It gates
     * every debug console message, including those from the async cleanup and save timers.
     */
    private boolean debugMode;
    /**
     * Set true only when onLoad detects a 1.21 server and PacketEvents loads. A failed init in
     * onEnable or a failed listener registration turns it back to false. onDisable reads it to
     * decide whether to terminate PacketEvents.
     */
    private boolean packetEventsEnabled = false;
    /**
     * Wall-clock milliseconds since the epoch, taken when enabling starts.
     */
    private long startTime;

    @Override
    public void onEnable() {
        // The steps below must keep their order. The config must exist before the language manager
        // and settings read it. Components must exist before listeners, commands and timers use
        // the fields. The update checker is created in initializeComponents, so checkForUpdates
        // must run after it.
        startTime = System.currentTimeMillis();

        // Check compatibility
        VersionCompatibility.checkCompatibility(this);

        // Save default config
        saveDefaultConfig();

        // Initialize language manager
        languageManager = new LanguageManager(this);

        // Load configuration
        loadConfiguration();

        // Initialize PacketEvents (if enabled)
        if (packetEventsEnabled) {
            try {
                // This is the second PacketEvents step, after load in onLoad. If it fails, the
                // flag is cleared, so listener registration and terminate are skipped later.
                PacketEvents.getAPI().init();
            } catch (Exception | NoClassDefFoundError e) {
                getLogger().warning("PacketEvents init failed: " + e.getMessage());
                packetEventsEnabled = false;
            }
        }

        // Initialize bStats metrics
        int pluginId = 27447;
        // The numeric id passed to bStats Metrics is used exactly as given.
        new Metrics(this, pluginId);

        // Initialize components
        initializeComponents();

        // Register event listeners
        registerEventListeners();

        // Register commands
        registerCommands();

        // Schedule periodic tasks
        startTasks();

        // Check for updates
        checkForUpdates();

        // The version shown is read from the plugin descriptor.
        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "[ItemCheck] " + ChatColor.GREEN + "Plugin enabled - Version " + getDescription().getVersion());
    }

    @Override
    public void onLoad() {
        // Load PacketEvents early (only for 1.21+)
        String version = Bukkit.getBukkitVersion();
        // The check is a plain substring test. For example, "1.21.4-R0.1-SNAPSHOT" matches and
        // "1.20.6-R0.1-SNAPSHOT" does not, so every non-matching server runs without packet
        // features.
        boolean is121Plus = version.contains("1.21");

        if (is121Plus) {
            try {
                // PacketEvents is built and loaded during onLoad, before any plugin is enabled,
                // with re-encoding and its own update check turned off.
                PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
                PacketEvents.getAPI().getSettings()
                        .reEncodeByDefault(false)
                        .checkForUpdates(false)
                        .bStats(true);
                PacketEvents.getAPI().load();
                // The flag is set only after load returns without throwing.
                packetEventsEnabled = true;
                getLogger().info("PacketEvents loaded successfully (1.21+ detected)");
            } catch (Exception | NoClassDefFoundError e) {
                getLogger().warning("PacketEvents failed to load: " + e.getMessage());
                packetEventsEnabled = false;
            }
        } else {
            getLogger().info("================================================");
            getLogger().info("PacketEvents disabled - 1.20.x detected");
            getLogger().info("Packet detection features will not be available");
            getLogger().info("All other features will work normally");
            getLogger().info("For full packet detection, use Minecraft 1.21+");
            getLogger().info("================================================");
            packetEventsEnabled = false;
        }
    }

    @Override
    public void onDisable() {
        // Clean up expired data before saving
        if (itemTracker != null) {
            // Expired entries are purged first so that saveData does not write them.
            itemTracker.cleanupExpiredItems();
        }

        // Save data before shutdown
        saveData();

        // Close storage
        if (dataStorage != null) {
            // Storage is closed only after saveData, because closing it first would drop the final
            // save.
            dataStorage.close();
        }

        // Cleanup resources
        if (detectionEngine != null) {
            // Each shutdown and cleanup call is guarded because enabling may have stopped before
            // the field was assigned.
            detectionEngine.shutdown();
        }

        if (packetAnalyzer != null) {
            packetAnalyzer.cleanup();
        }

        if (bookExploitDetector != null) {
            bookExploitDetector.cleanup();
        }

        if (batchScanner != null) {
            batchScanner.shutdown();
        }

        // Cleanup location-based listeners
        if (furnaceListener != null) {
            furnaceListener.cleanup();
        }
        if (brewingListener != null) {
            brewingListener.cleanup();
        }

        // Stop PacketEvents (if enabled)
        if (packetEventsEnabled) {
            try {
                // Terminate runs only if every earlier PacketEvents step succeeded. Errors here
                // are swallowed so that the disable message still prints.
                PacketEvents.getAPI().terminate();
            } catch (Exception e) {
                // Ignore termination errors
            }
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "[ItemCheck] " + ChatColor.RED + "Plugin disabled");
    }

    private void initializeComponents() {
        // Initialize data storage
        String storageType = getConfig().getString("storage.type", "FILE");
        // Only "MYSQL" selects MySQL, in any letter case. For example, "mysql" gives MYSQL, while
        // "sqlite", "file" or a missing key all give FILE.
        DataStorage.StorageType type = storageType.equalsIgnoreCase("MYSQL") ?
                DataStorage.StorageType.MYSQL : DataStorage.StorageType.FILE;
        dataStorage = new DataStorage(this, type);

        // Initialize item ID manager
        itemIDManager = new ItemIDManager(this);

        // Initialize item tracker
        long timeWindowHours = getConfig().getLong("tracking.time-window-hours", 24);
        int expectedInsertions = getConfig().getInt("tracking.expected-insertions", 100000);
        // The defaults are a 24-hour window and 100000 expected insertions. Both are read only
        // here, so reloadPlugin does not change them.
        itemTracker = new ItemTracker(timeWindowHours, expectedInsertions);

        // Initialize transaction logger
        int maxHistorySize = getConfig().getInt("transactions.max-history-size", 10000);
        // The history limit defaults to 10000 and, like the tracker settings, is fixed until the
        // next enable.
        transactionLogger = new TransactionLogger(maxHistorySize);

        // Initialize detection engine
        DupeDetectionConfig detectionConfig = loadDetectionConfig();
        // The engine shares the tracker and logger instances created just above, so it sees the
        // same tracked items and transactions as the rest of the plugin.
        detectionEngine = new DupeDetectionEngine(itemTracker, transactionLogger, detectionConfig);

        // Initialize item registry
        itemRegistry = new CustomItemRegistry();

        // Initialize advanced detection components
        containerTracker = new ContainerTracker();
        shulkerDetector = new ShulkerBoxDetector();
        sourceTracker = new ItemSourceTracker();
        chunkTracker = new ChunkTracker();
        inventorySnapshot = new InventorySnapshot(100);

        // Initialize new advanced components
        packetAnalyzer = new PacketAnalyzer(this);
        bookExploitDetector = new BookExploitDetector(this);
        discordWebhook = new DiscordWebhook(this);
        quarantineManager = new QuarantineManager(this);
        batchScanner = new AsyncBatchScanner(this);
        inventoryStats = new InventoryStatistics(this);

        // Initialize particle effects manager
        particleEffectsManager = new ParticleEffectsManager(this);

        // Initialize detection weights manager
        detectionWeights = new DetectionWeights(this);

        // Initialize update checker
        updateChecker = new UpdateChecker(this, 129057);

        // Load valuable items from config
        loadValuableItems();
    }

    private DupeDetectionConfig loadDetectionConfig() {
        // A fresh config object is built on every call. onEnable passes it to a new engine, and
        // reloadPlugin hands it to the existing engine through updateConfig.
        DupeDetectionConfig config = new DupeDetectionConfig();

        // Velocity checking
        config.setVelocityTimeWindow(getConfig().getLong("velocity.time-window-ms", 10000));

        // Cross-validation
        config.setLossEventTimeWindow(getConfig().getLong("cross-validation.loss-event-window-ms", 5000));

        // Cluster detection
        config.setClusterTimeWindow(getConfig().getLong("cluster.time-window-ms", 3000));
        config.setClusterThreshold(getConfig().getInt("cluster.threshold", 5));

        // Max item rates
        if (getConfig().contains("velocity.max-rates")) {
            // Only the direct children of velocity.max-rates are read. For example, a key DIAMOND
            // with value 64 becomes setMaxItemRate("DIAMOND", 64.0).
            for (String material : getConfig().getConfigurationSection("velocity.max-rates").getKeys(false)) {
                double rate = getConfig().getDouble("velocity.max-rates." + material);
                config.setMaxItemRate(material, rate);
            }
        }

        return config;
    }

    private void loadValuableItems() {
        // Clearing first makes a reload drop entries removed from the list instead of keeping them
        // alongside the new ones.
        itemTracker.clearValuableItems();

        // Load from config
        List<String> valuableItems = getConfig().getStringList("valuable-items");
        // Names are added exactly as written. scanPlayerInventory looks them up by the material's
        // enum name, such as DIAMOND_SWORD.
        for (String item : valuableItems) {
            itemTracker.addValuableItem(item);
        }
    }

    private void registerEventListeners() {
        // Inventory listener
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);

        // Block mining listeners
        blockMiningListener = new BlockMiningListener(this);
        // The reference is kept so reloadPlugin can call reloadTrackedBlocks on this same
        // registered instance.
        getServer().getPluginManager().registerEvents(blockMiningListener, this);

        // Death tracking listeners
        deathTrackingListener = new DeathTrackingListener(this);
        getServer().getPluginManager().registerEvents(deathTrackingListener, this);

        // Book exploit detector
        getServer().getPluginManager().registerEvents(bookExploitDetector, this);

        // Update notification listener
        getServer().getPluginManager().registerEvents(new UpdateNotificationListener(this), this);

        // Location-based listeners
        furnaceListener = new FurnaceListener(this);
        // The furnace and brewing listener references are kept because onDisable calls their
        // cleanup.
        getServer().getPluginManager().registerEvents(furnaceListener, this);

        hopperListener = new HopperListener(this);
        getServer().getPluginManager().registerEvents(hopperListener, this);

        brewingListener = new BrewingListener(this);
        getServer().getPluginManager().registerEvents(brewingListener, this);

        anvilListener = new AnvilListener(this);
        getServer().getPluginManager().registerEvents(anvilListener, this);

        enchantingListener = new EnchantingListener(this);
        getServer().getPluginManager().registerEvents(enchantingListener, this);

        // Smithing listener
        smithingListener = new SmithingListener(this);
        getServer().getPluginManager().registerEvents(smithingListener, this);

        mobDropListener = new MobDropListener(this);
        getServer().getPluginManager().registerEvents(mobDropListener, this);

        fishingListener = new FishingListener(this);
        getServer().getPluginManager().registerEvents(fishingListener, this);

        villagerTradeListener = new VillagerTradeListener(this);
        getServer().getPluginManager().registerEvents(villagerTradeListener, this);

        // Chat input listener
        chatInputListener = new ChatInputListener(this);
        getServer().getPluginManager().registerEvents(chatInputListener, this);

        // PacketEvents listener (if enabled)
        if (packetEventsEnabled) {
            try {
                // packetAnalyzer is registered with the PacketEvents event manager rather than
                // Bukkit's. A failure here also turns packet support off.
                PacketEvents.getAPI().getEventManager().registerListener(packetAnalyzer);
                getLogger().info("PacketEvents listener registered successfully");
            } catch (Exception | NoClassDefFoundError e) {
                getLogger().warning("PacketEvents listener registration failed: " + e.getMessage());
                packetEventsEnabled = false;
            }
        }
    }

    private void registerCommands() {
        AntiDupeCommand commandExecutor = new AntiDupeCommand(this);
        // The command must be declared in the plugin descriptor, because getCommand returns null
        // for undeclared names.
        getCommand("antidupe").setExecutor(commandExecutor);
        getCommand("antidupe").setTabCompleter(commandExecutor);
    }

    private void startTasks() {
        // Cleanup expired data (runs as configured)
        long cleanupInterval = getConfig().getLong("performance.cleanup-interval", 600) * 20;
        // This runs off the main thread. Every retention period here is timeWindowMillis, 24 hours.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, () -> {
            itemTracker.cleanupExpiredItems();
            // cleanupExpiredItems takes no window and relies on the one the tracker was built with
            // from tracking.time-window-hours. The four calls below all pass the fixed constant.
            containerTracker.clearOldData(timeWindowMillis);
            shulkerDetector.cleanupOldProfiles(timeWindowMillis);
            sourceTracker.cleanupOldData(timeWindowMillis);
            chunkTracker.cleanupOldData(timeWindowMillis);

            if (debugMode) {
                Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "[ItemCheck] " + ChatColor.YELLOW + "[DEBUG] " + ChatColor.WHITE + "Cleaned up expired data");
            }
        }, cleanupInterval, cleanupInterval);

        // Periodic data saving
        long saveInterval = getConfig().getLong("save-interval", 300) * 20;
        // With the default of 300 seconds, this is 6000 ticks, so the first async save runs after
        // about 5 minutes and then repeats at that interval.
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, this::saveData, saveInterval, saveInterval);

        // Inventory monitoring
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            // This runs on the main thread every 40 ticks, about 2 seconds, starting 2 seconds
            // after enable. It compares each online player against their last captured snapshot.
            for (Player player : Bukkit.getOnlinePlayers()) {
                InventorySnapshot.InventoryComparison comparison = inventorySnapshot.compareWithLastSnapshot(player);
                if (comparison != null && comparison.hasChanges()) {
                    // The rule is strictly greater than 100: a net change of 101 qualifies and 100
                    // does not. Even then, it only logs a warning when debug mode is on.
                    if (comparison.getNetItemChange() > 100) {
                        if (debugMode) {
                            getLogger().warning("[Debug] Large inventory change detected for " + player.getName());
                        }
                    }
                }
            }
        }, 40L, 40L);
    }

    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms. As an instance field it is set when the object is
     * constructed, so the timer lambda above can read it even though it is declared later.
     */
    private final long timeWindowMillis = 86400000; // 24 hours

    private void saveData() {
        // When saving is turned off, the method returns before writing anything and also skips the
        // debug message.
        if (!getConfig().getBoolean("storage.save-registered-items", true)) {
            return;
        }

        if (dataStorage != null) {
            // This is reached both from the async save timer and from onDisable, so saveAll can
            // run off the main thread.
            dataStorage.saveAll();
        }

        if (debugMode) {
            Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "[ItemCheck] " + ChatColor.YELLOW + "[DEBUG] " + ChatColor.WHITE + "Saving data...");
        }
    }

    public void loadConfiguration() {
        // Only the debug flag is read here. Other settings are read by the methods that build each
        // component.
        debugMode = getConfig().getBoolean("debug-mode", false);
    }

    /**
     * reloadConfig must come first so that every read after it sees the new file. Storage type,
     * tracker window and history size are not rebuilt here and keep their enable-time values.
     */
    public void reloadPlugin() {
        // Reload config
        reloadConfig();

        // Reload language
        languageManager.reload();

        // Reload configuration
        loadConfiguration();

        // Update detection engine
        DupeDetectionConfig detectionConfig = loadDetectionConfig();
        // The existing engine is updated in place, so the tracker and logger it shares keep their
        // data.
        detectionEngine.updateConfig(detectionConfig);

        // Reload valuable items
        loadValuableItems();

        // Reload block trackers
        if (blockMiningListener != null) {
            blockMiningListener.reloadTrackedBlocks();
        }

        // Reload webhook
        if (discordWebhook != null) {
            // A new webhook object replaces the old one. Code that kept the earlier instance from
            // getDiscordWebhook still holds it, while the getter returns the new one.
            discordWebhook = new DiscordWebhook(this);
        }

        // Reload particle effects manager
        if (particleEffectsManager != null) {
            // The particle manager and detection weights reload their own settings on the
            // instances that already exist.
            particleEffectsManager.loadConfiguration();
        }

        // Reload detection weights
        if (detectionWeights != null) {
            detectionWeights.reload();
        }

        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "[ItemCheck] " + ChatColor.GREEN + "Configuration reloaded successfully");
    }

    public int scanPlayerInventory(Player player) {
        // A snapshot is captured before the loop and checked for rollback afterwards. In between,
        // only valuable, non-empty stacks are checked, and each ID is processed once. The result
        // counts flagged items plus one if a rollback is seen.
        int suspiciousItems = 0;
        int totalScanned = 0;
        Set<String> alreadyChecked = new HashSet<>();

        // Take inventory snapshot
        inventorySnapshot.captureSnapshot(player);

        // Scan all player items
        for (ItemStack item : player.getInventory().getContents()) {
            // Empty slots come back as null or air and are skipped before anything reads their
            // type.
            if (item == null || item.getType().isAir()) {
                continue;
            }

            // Stacks whose material is not on the valuable list are skipped and not included in
            // totalScanned.
            if (!itemTracker.isValuableItem(item.getType().name())) {
                continue;
            }

            totalScanned++;

            String persistentId = itemIDManager.getItemId(item);

            // An item with no ID gets one now, and the scanning player is recorded as its creator
            // with the source "SCAN_DETECTED".
            if (persistentId == null) {
                persistentId = itemIDManager.getOrCreateItemId(item);
                itemIDManager.setItemCreator(item, player.getUniqueId());
                itemIDManager.setItemSource(item, "SCAN_DETECTED");
            }

            // Stacks sharing an ID are checked once. For example, two stacks both carrying ID X
            // count once, and the second is skipped before any check.
            if (alreadyChecked.contains(persistentId)) {
                continue;
            }

            alreadyChecked.add(persistentId);

            // Check shulker boxes
            if (shulkerDetector.isShulkerBox(item)) {
                ShulkerBoxDetector.ShulkerBoxProfile profile = shulkerDetector.analyzeShulkerBox(item);

                // A shulker box is suspicious if its profile reports a duplicate, if it holds
                // overstacked items, or if it contains another shulker. A null profile counts as
                // not suspicious.
                if (profile != null && (profile.isDuplicate() ||
                        shulkerDetector.hasOverstackedItems(item) ||
                        shulkerDetector.isNestedShulker(item))) {

                    suspiciousItems++;

                    if (debugMode) {
                        Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "[ItemCheck] " + ChatColor.YELLOW + "[DEBUG] " + ChatColor.WHITE + "Suspicious shulker box: " + ChatColor.RED + player.getName());
                    }
                    // A suspicious shulker is counted once and skips tracking and the engine
                    // check. A shulker that is not suspicious continues through the normal checks
                    // below.
                    continue;
                }
            }

            // Track item
            ItemFingerprint fingerprint = itemTracker.getFingerprint(persistentId);

            // Tracking starts only the first time this ID is seen, so repeated scans do not
            // re-track an item.
            if (fingerprint == null) {
                fingerprint = itemTracker.trackItem(item, player, persistentId);
            }

            // Track creative items
            if (player.getGameMode() == GameMode.CREATIVE) {
                // The creative source is recorded again on every scan of an item while the player
                // is in creative mode.
                sourceTracker.trackItemSource(item, player,
                        ItemSourceTracker.SourceType.CREATIVE, player.getLocation());
            }

            // Check for duplication
            DetectionResult result = detectionEngine.checkItem(player, item, persistentId);

            // Each non-safe result adds one to the count. It then shows particles when that
            // manager is enabled and quarantines the item when the quarantine manager's rule says
            // to.
            if (!result.isSafe()) {
                suspiciousItems++;

                if (debugMode) {
                    Bukkit.getConsoleSender().sendMessage(String.format(
                            ChatColor.GRAY + "[ItemCheck] " + ChatColor.YELLOW + "[DEBUG] " + ChatColor.WHITE + "Flagged: " + ChatColor.RED + "%s " + ChatColor.WHITE + "with flags: " + ChatColor.RED + "%s",
                            item.getType(), result.getFlags()));
                }

                // Show particle effects for security threats
                if (particleEffectsManager != null && particleEffectsManager.isEnabled()) {
                    particleEffectsManager.showParticlesForItem(player, item, result);
                }

                // Auto-quarantine high-confidence threats
                if (quarantineManager.shouldAutoQuarantine(result)) {
                    quarantineManager.quarantineItem(player, item, result);
                }
            }
        }

        // Check for inventory rollback
        if (inventorySnapshot.detectRollback(player)) {
            if (debugMode) {
                Bukkit.getConsoleSender().sendMessage(ChatColor.GRAY + "[ItemCheck] " + ChatColor.YELLOW + "[DEBUG] " + ChatColor.WHITE + "Rollback detected: " + ChatColor.RED + player.getName());
            }
            // A rollback adds exactly one to the count, however many items it involves.
            suspiciousItems++;
        }

        // Scan for book exploits
        bookExploitDetector.scanPlayerInventory(player);

        // The book exploit scan just before this does its own handling, and its findings do not
        // change the returned count.
        if (debugMode) {
            Bukkit.getConsoleSender().sendMessage(String.format(
                    ChatColor.GRAY + "[ItemCheck] " + ChatColor.YELLOW + "[DEBUG] " + ChatColor.WHITE + "Scan complete: " + ChatColor.RED + "%s " + ChatColor.WHITE + "- Scanned: " + ChatColor.RED + "%d " + ChatColor.WHITE + "- Suspicious: " + ChatColor.RED + "%d",
                    player.getName(), totalScanned, suspiciousItems));
        }

        // For example, two flagged items, one suspicious shulker and a detected rollback return 4.
        return suspiciousItems;
    }

    // Getters for all components
    public ItemTracker getItemTracker() {
        // Each getter returns the field as it stands and gives null if called before
        // initializeComponents has run.
        return itemTracker;
    }

    public TransactionLogger getTransactionLogger() {
        return transactionLogger;
    }

    public DupeDetectionEngine getDetectionEngine() {
        return detectionEngine;
    }

    public CustomItemRegistry getItemRegistry() {
        return itemRegistry;
    }

    public ContainerTracker getContainerTracker() {
        return containerTracker;
    }

    public ShulkerBoxDetector getShulkerDetector() {
        return shulkerDetector;
    }

    public ItemSourceTracker getSourceTracker() {
        return sourceTracker;
    }

    public ChunkTracker getChunkTracker() {
        return chunkTracker;
    }

    public InventorySnapshot getInventorySnapshot() {
        return inventorySnapshot;
    }

    public DataStorage getDataStorage() {
        return dataStorage;
    }

    public ItemIDManager getItemIDManager() {
        return itemIDManager;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        // The new value is written to the config and saved to disk, so it survives restarts and
        // reloads.
        this.debugMode = debugMode;
        getConfig().set("debug-mode", debugMode);
        saveConfig();
    }

    public PacketAnalyzer getPacketAnalyzer() {
        return packetAnalyzer;
    }

    public BookExploitDetector getBookExploitDetector() {
        return bookExploitDetector;
    }

    public DiscordWebhook getDiscordWebhook() {
        return discordWebhook;
    }

    public QuarantineManager getQuarantineManager() {
        return quarantineManager;
    }

    public AsyncBatchScanner getBatchScanner() {
        return batchScanner;
    }

    public InventoryStatistics getInventoryStats() {
        return inventoryStats;
    }

    public long getStartTime() {
        // Set at the start of onEnable, in milliseconds since the epoch.
        return startTime;
    }

    public BlockMiningListener getBlockMiningListener() {
        return blockMiningListener;
    }

    public DeathTrackingListener getDeathTrackingListener() {
        return deathTrackingListener;
    }

    public ChatInputListener getChatInputListener() {
        return chatInputListener;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public ParticleEffectsManager getParticleEffectsManager() {
        return particleEffectsManager;
    }

    public DetectionWeights getDetectionWeights() {
        return detectionWeights;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public boolean isPacketEventsEnabled() {
        // Reflects the latest state, which may have been turned off after onLoad by a failed init
        // or listener registration.
        return packetEventsEnabled;
    }

    /**
     * Check for plugin updates
     */
    private void checkForUpdates() {
        // The check runs only when update-checker.enabled is true, which is the default when the
        // key is missing.
        if (!getConfig().getBoolean("update-checker.enabled", true)) {
            return;
        }

        updateChecker.checkAndNotify();
    }
}
