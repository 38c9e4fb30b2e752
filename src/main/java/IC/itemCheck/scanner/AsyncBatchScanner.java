/*
 * Scans the inventories of the players online when the scan starts, spread over ticks by a
 * repeating task that handles up to the configured batch size per tick. The task field also serves
 * as the running flag: it is set when the task is scheduled, and cleared by the task itself when
 * it finishes or by shutdown. That allows one scan at a time. Progress lives in an array captured
 * by the task, and the requester gets a start message and a completion message.
 */
package IC.itemCheck.scanner;

import IC.itemCheck.ItemCheck;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Scans every online player, a batch per tick, so a full scan does not stall one tick.
 * Inventories are read on the main thread by a repeating task.
 */
public class AsyncBatchScanner {

    private final ItemCheck plugin;
    private BukkitTask task;

    public AsyncBatchScanner(ItemCheck plugin) {
        this.plugin = plugin;
    }

    public void scanAllPlayers(CommandSender requester) {
        if (isScanning()) {
            requester.sendMessage("§c§lItemCheck §f§l→ §cA scan is already running.");
            return;
        }

        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Clamped to at least 1 so a zero or negative setting cannot stall the scan; with 12
        // players and the default of 5, the scan takes three ticks (5, 5, 2).
        int batchSize = Math.max(1, plugin.getConfig().getInt("scanner.batch-size", 5));
        requester.sendMessage("§c§lItemCheck §f§l→ §fScanning §c" + players.size() + " §fplayers...");

        // index, players scanned, suspicious items
        int[] counts = new int[3];
        // The one-tick delay means the task field is assigned before the first run, which reads it
        // to cancel itself.
        task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (int i = 0; i < batchSize && counts[0] < players.size(); i++) {
                Player player = players.get(counts[0]++);
                // Players who left since the scan started are skipped.
                if (!player.isOnline()) {
                    continue;
                }
                counts[1]++;
                counts[2] += plugin.scanPlayerInventory(player);
            }

            // counts[0] also counts players who went offline and were skipped, so the scan ends
            // once every captured player has been visited.
            if (counts[0] >= players.size()) {
                task.cancel();
                task = null;
                requester.sendMessage("§c§lItemCheck §f§l→ §fScan complete: §c" + counts[1] +
                        " §fplayers scanned, §c" + counts[2] + " §fsuspicious items found.");
                if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Batch scan finished: " + counts[1] + " players, " + counts[2] + " suspicious");
                }
            }
        }, 1L, 1L);
    }

    public boolean isScanning() {
        return task != null;
    }

    public void shutdown() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
