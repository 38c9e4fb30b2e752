package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Player join listener that notifies admins about available updates.
 */
public class UpdateNotificationListener implements Listener {

    private final ItemCheck plugin;

    public UpdateNotificationListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Checks for updates when an admin joins the server.
     * Notifies them in chat if a new version is available.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Only notify players with admin permission
        if (!player.hasPermission("itemcheck.admin") && !player.isOp()) {
            return;
        }

        // Check if update notifications are enabled
        if (!plugin.getConfig().getBoolean("update-checker.notify-admins", true)) {
            return;
        }

        // Check for updates after a short delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The check starts 40 ticks after join, which is 2 seconds at 20 ticks per second.
            plugin.getUpdateChecker().checkForUpdates(latestVersion -> {
                String currentVersion = plugin.getDescription().getVersion();

                if (plugin.getUpdateChecker().isUpdateAvailable(currentVersion, latestVersion)) {
                    // Send message on main thread
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.sendMessage("§7[§bItemCheck§7] §eA new update is available!");
                        player.sendMessage("§7[§bItemCheck§7] §eCurrent: §f" + currentVersion +
                                         " §7| §eLatest: §a" + latestVersion);
                        player.sendMessage("§7[§bItemCheck§7] §eDownload: §fhttps://www.spigotmc.org/resources/itemcheck.129057/");
                    });
                }
            });
        }, 40L); // Delay 2 seconds after join
    }
}
