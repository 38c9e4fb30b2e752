/*
 * Runs per item check. Exempt players and null items get an empty result. For everyone else, the
 * duplicate test and the rate tests add flags to one DetectionResult, and any flag triggers an
 * alert whose confidence comes from the plugin's weights. The duplicate test reads the ItemTracker
 * fingerprint and the other holder's logged transactions. The rate tests keep per-player,
 * per-material gain histories in maps guarded by this object's monitor. Alerts go to in-game
 * admins, the console and a webhook as the config allows.
 */
package IC.itemCheck.detection;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.core.ItemFingerprint;
import IC.itemCheck.core.ItemTracker;
import IC.itemCheck.transaction.Transaction;
import IC.itemCheck.transaction.TransactionLogger;
import IC.itemCheck.utils.ItemIDManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Checks tracked items for duplication, gain velocity and clustering, and sends alerts. It has no
 * plugin field, so config, logger, weights and webhook come from JavaPlugin.getPlugin.
 */
public class DupeDetectionEngine {

    // Transactions that show an item legitimately left its holder
    private static final Set<Transaction.TransactionType> LOSS_TYPES = EnumSet.of(
            Transaction.TransactionType.DROP,
            Transaction.TransactionType.CHEST_DEPOSIT,
            Transaction.TransactionType.HOPPER_TRANSFER,
            Transaction.TransactionType.TRADE);

    private final ItemTracker itemTracker;
    private final TransactionLogger transactionLogger;
    /**
     * This field is not final because updateConfig replaces it; the toggles are re-read from the
     * plugin config after every swap.
     */
    private DupeDetectionConfig config;

    // Player -> material -> gains as {time, amount}, oldest first
    private final Map<UUID, Map<String, Deque<long[]>>> gains = new HashMap<>();
    // Player -> item IDs already counted as gains, so a held item checked again is no new gain
    private final Map<UUID, Set<String>> countedIds = new HashMap<>();

    public DupeDetectionEngine(ItemTracker itemTracker, TransactionLogger transactionLogger, DupeDetectionConfig config) {
        this.itemTracker = itemTracker;
        this.transactionLogger = transactionLogger;
        this.config = config;
        readToggles();
    }

    public DetectionResult checkItem(Player player, ItemStack item, String id) {
        DetectionResult result = new DetectionResult();
        // Exempt players skip both checks, so they add nothing to the gain histories either.
        if (item == null || isExempt(player)) {
            return result;
        }

        long now = System.currentTimeMillis();
        if (isDuplicate(player.getUniqueId(), id, now)) {
            result.addFlag(DetectionResult.Flag.DUPLICATE);
        }
        checkRates(player.getUniqueId(), item, id, result, now);

        if (!result.isSafe()) {
            ItemCheck plugin = JavaPlugin.getPlugin(ItemCheck.class);
            // With no weights loaded, confidence falls back to 1.0, so a lone CLUSTER flag reports
            // 100% instead of its configured weight.
            double confidence = plugin.getDetectionWeights() != null ?
                    plugin.getDetectionWeights().calculateConfidence(result) : 1.0;
            alert(player, "Suspicious " + item.getType() + " " + result.getFlags(), confidence);
        }
        return result;
    }

    /**
     * The other holder is the fingerprint's previous holder when this player already holds it
     * (trackItem ran first), else its current holder. It is a duplicate when that holder had the
     * item within the loss-event window, logged no loss of it within the window and, when online,
     * still carries it.
     */
    private boolean isDuplicate(UUID playerId, String id, long now) {
        ItemFingerprint fingerprint = id != null ? itemTracker.getFingerprint(id) : null;
        if (fingerprint == null) {
            return false;
        }

        UUID other;
        long otherLastSeen;
        if (playerId.equals(fingerprint.getCurrentHolder())) {
            other = fingerprint.getPreviousHolder();
            otherLastSeen = fingerprint.getPreviousHolderLastSeen();
        } else {
            other = fingerprint.getCurrentHolder();
            otherLastSeen = fingerprint.getLastSeen();
        }

        long window = config.getLossEventTimeWindow();
        // Example with a 5000 ms window: another holder last seen 6000 ms ago is no duplicate,
        // while one seen 3000 ms ago goes on to the checks below.
        if (other == null || other.equals(playerId) || now - otherLastSeen > window) {
            return false;
        }
        // Only an online other holder can be searched. If that holder no longer carries the ID,
        // the suspicion is cleared; an offline holder falls through to the transaction check.
        for (Player holder : Bukkit.getOnlinePlayers()) {
            if (holder.getUniqueId().equals(other) && !carries(holder, id)) {
                return false;
            }
        }

        // A drop, chest deposit, hopper transfer or trade of this ID by the other holder within
        // the window explains the move, so no flag is raised.
        for (Transaction transaction : transactionLogger.getPlayerTransactions(other)) {
            if (transaction.getTimestamp() >= now - window && id.equals(transaction.getItemId())
                    && LOSS_TYPES.contains(transaction.getType())) {
                return false;
            }
        }
        return true;
    }

    private boolean carries(Player holder, String id) {
        ItemIDManager ids = JavaPlugin.getPlugin(ItemCheck.class).getItemIDManager();
        // The contents are copied into an ArrayList because the Arrays.asList view has a fixed
        // size and the cursor item still has to be appended.
        List<ItemStack> items = new ArrayList<>(Arrays.asList(holder.getInventory().getContents()));
        items.add(holder.getItemOnCursor());
        for (ItemStack item : items) {
            List<String> stacked = ids.getStackedIds(item);
            // An item matches by its own ID or by one of the IDs recorded as stacked into it. &&
            // binds tighter than ||, so stacked is searched only when it is not null.
            if (id.equals(ids.getItemId(item)) || stacked != null && stacked.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The method is synchronized because gains and countedIds are plain HashMaps shared by every
     * caller.
     */
    private synchronized void checkRates(UUID playerId, ItemStack item, String id, DetectionResult result, long now) {
        // An ID already counted for this player returns before the history is touched, so
        // rechecking a held item adds no gain and raises no rate flag. A null ID always counts as
        // a new gain.
        if (id != null && !countedIds.computeIfAbsent(playerId, k -> new HashSet<>()).add(id)) {
            return;
        }
        String material = item.getType().name();
        Deque<long[]> history = gains.computeIfAbsent(playerId, k -> new HashMap<>())
                .computeIfAbsent(material, k -> new ArrayDeque<>());
        history.addLast(new long[]{now, item.getAmount()});

        // Entries are kept for the longer of the two windows, so one deque serves both sums.
        long keep = Math.max(config.getVelocityTimeWindow(), config.getClusterTimeWindow());
        // peekFirst is never null here: the entry just added is 0 ms old, so the loop always stops
        // at it.
        while (now - history.peekFirst()[0] > keep) {
            history.pollFirst();
        }

        long amount = 0;
        int count = 0;
        // Example with windows of 10000 and 3000 ms: gains of 32 at now-8000, 16 at now-2000 and
        // 16 at now give amount 64 and count 2.
        for (long[] gain : history) {
            if (now - gain[0] <= config.getVelocityTimeWindow()) {
                amount += gain[1];
            }
            if (now - gain[0] <= config.getClusterTimeWindow()) {
                count++;
            }
        }

        Double maxRate = config.getMaxItemRate(material);
        // A material with no configured rate is never velocity-flagged. With a rate of 48, the
        // amount of 64 above raises the flag.
        if (config.isVelocityEnabled() && maxRate != null && amount > maxRate) {
            result.addFlag(DetectionResult.Flag.VELOCITY);
        }
        // This counts gain events, not units: five single pickups within the cluster window reach
        // the default threshold of 5.
        if (config.isClusterEnabled() && count >= config.getClusterThreshold()) {
            result.addFlag(DetectionResult.Flag.CLUSTER);
        }
    }

    private boolean isExempt(Player player) {
        FileConfiguration cfg = JavaPlugin.getPlugin(ItemCheck.class).getConfig();
        // Ops are exempt unless whitelist.ops-exempt is false. The bypass permission only works
        // while whitelist.bypass-permissions is true.
        if (player.isOp() && cfg.getBoolean("whitelist.ops-exempt", true)) {
            return true;
        }
        return cfg.getBoolean("whitelist.bypass-permissions", true) && player.hasPermission("itemcheck.bypass");
    }

    public void reportSuspiciousActivity(Player player, String reason, double confidence) {
        alert(player, reason, confidence);
    }

    public void reportSuspiciousActivity(Player player, String reason, double confidence, ItemStack item) {
        // The material is appended in brackets only when an item is given.
        alert(player, item != null ? reason + " [" + item.getType() + "]" : reason, confidence);
    }

    private void alert(Player player, String reason, double confidence) {
        ItemCheck plugin = JavaPlugin.getPlugin(ItemCheck.class);
        FileConfiguration cfg = plugin.getConfig();
        // Example: a confidence of 0.75 is shown as 75%, and Math.round rounds halves up.
        String percent = Math.round(confidence * 100) + "%";

        if (cfg.getBoolean("alerts.admin-alerts", true)) {
            String message = "§c[ItemCheck] §f" + player.getName() + " §7- §c" + reason + " §7(confidence: §f" + percent + "§7)";
            boolean sound = cfg.getBoolean("alerts.sound-effects", true);
            for (Player admin : Bukkit.getOnlinePlayers()) {
                if (!admin.hasPermission("itemcheck.alerts")) {
                    continue;
                }
                admin.sendMessage(message);
                if (sound) {
                    admin.playSound(admin.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.0f);
                }
            }
        }

        if (cfg.getBoolean("alerts.console-logging", true)) {
            plugin.getLogger().warning("Alert: " + player.getName() + " - " + reason + " (confidence: " + percent + ")");
        }

        // The webhook is used only when it is switched on and the plugin has one.
        if (cfg.getBoolean("alerts.discord-webhook", false) && plugin.getDiscordWebhook() != null) {
            plugin.getDiscordWebhook().sendAlert(player.getName(), reason, confidence);
        }
    }

    public void updateConfig(DupeDetectionConfig config) {
        this.config = config;
        readToggles();
    }

    /**
     * Re-reads the settings the detection settings menu edits.
     */
    public void reloadConfig() {
        FileConfiguration cfg = JavaPlugin.getPlugin(ItemCheck.class).getConfig();
        // Only the velocity window, cluster window and cluster threshold are re-read here. The
        // loss-event window and max rates keep their current values.
        config.setVelocityTimeWindow(cfg.getLong("velocity.time-window-ms", 10000));
        config.setClusterTimeWindow(cfg.getLong("cluster.time-window-ms", 3000));
        config.setClusterThreshold(cfg.getInt("cluster.threshold", 5));
        readToggles();
    }

    /**
     * The toggles always come from the plugin config, overriding whatever the DupeDetectionConfig
     * held before.
     */
    private void readToggles() {
        FileConfiguration cfg = JavaPlugin.getPlugin(ItemCheck.class).getConfig();
        config.setVelocityEnabled(cfg.getBoolean("velocity.enabled", true));
        config.setClusterEnabled(cfg.getBoolean("cluster.enabled", true));
    }

    /**
     * Once the counted IDs are dropped, this player's items count as new gains again.
     */
    public synchronized void clearPlayerData(UUID playerId) {
        gains.remove(playerId);
        countedIds.remove(playerId);
    }

    public synchronized void shutdown() {
        gains.clear();
        countedIds.clear();
    }
}
