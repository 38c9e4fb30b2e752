package IC.itemCheck.listeners;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.gui.PlayerProfileGUI;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Handles chat input for search functionality
 */
public class ChatInputListener implements Listener {

    private final ItemCheck plugin;
    /**
     * Each entry is one-shot: the player's next chat message consumes it.
     */
    private final Map<UUID, SearchMode> searchModeMap = new ConcurrentHashMap<>();

    public enum SearchMode {
        PLAYER_SEARCH
    }

    public ChatInputListener(ItemCheck plugin) {
        this.plugin = plugin;
    }

    /**
     * Set a player to search mode
     */
    public void setSearchMode(Player player, SearchMode mode) {
        searchModeMap.put(player.getUniqueId(), mode);
    }

    /**
     * Remove player from search mode
     */
    public void clearSearchMode(Player player) {
        searchModeMap.remove(player.getUniqueId());
    }

    /**
     * Check if player is in search mode
     */
    public boolean isInSearchMode(Player player) {
        return searchModeMap.containsKey(player.getUniqueId());
    }

    /**
     * LOWEST priority cancels the message before later listeners handle it, so the typed name is
     * not broadcast as chat.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();

        // Check if player is in search mode
        if (!searchModeMap.containsKey(playerId)) {
            return;
        }

        // Cancel the chat message
        event.setCancelled(true);

        // Get search mode and clear it
        // The mode is removed before the input is handled, so exactly one message is taken per
        // setSearchMode call, even if the name is not found.
        SearchMode mode = searchModeMap.remove(playerId);

        // Process the search input
        String input = event.getMessage().trim();

        if (mode == SearchMode.PLAYER_SEARCH) {
            // Run on main thread
            handlePlayerSearch(player, input);
        }
    }

    /**
     * Handle player search input
     */
    private void handlePlayerSearch(Player viewer, String playerName) {
        // Run on main thread to open GUI
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Try to find online player
            Player target = Bukkit.getPlayer(playerName);

            if (target != null) {
                // Player is online, open their profile
                new PlayerProfileGUI(plugin, viewer, target).open();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fOpening profile for §c" + target.getName());
            } else {
                // Try to find offline player
                OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(playerName);

                // getOfflinePlayer by name returns an object even for unknown names, so
                // hasPlayedBefore decides whether the player exists.
                if (offlineTarget.hasPlayedBefore()) {
                    // Player exists but offline
                    new PlayerProfileGUI(plugin, viewer, offlineTarget).open();
                    viewer.sendMessage("§c§lItemCheck §f§l→ §fOpening profile for §c" + offlineTarget.getName());
                } else {
                    // Player doesn't exist
                    viewer.sendMessage("§c§lItemCheck §f§l→ §cPlayer not found: " + playerName);
                }
            }
        });
    }
}
