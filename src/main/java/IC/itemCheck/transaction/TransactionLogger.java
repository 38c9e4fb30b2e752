package IC.itemCheck.transaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Per-player transaction history, oldest first, at most maxHistorySize entries per player.
 */
public class TransactionLogger {

    private final int maxHistorySize;
    private final Map<UUID, Deque<Transaction>> histories = new ConcurrentHashMap<>();

    public TransactionLogger(int maxHistorySize) {
        this.maxHistorySize = maxHistorySize;
    }

    public Transaction logTransaction(Player player, Transaction.TransactionType type, String itemId,
                                      ItemStack item, String source, String destination) {
        Transaction transaction = new Transaction(type, itemId, item, source, destination);

        Deque<Transaction> history = histories.computeIfAbsent(player.getUniqueId(), k -> new ArrayDeque<>());
        // Each history is locked on its own, as async readers copy it
        synchronized (history) {
            history.addLast(transaction);
            // The oldest entries go once the maximum is passed
            while (history.size() > maxHistorySize) {
                history.removeFirst();
            }
        }
        return transaction;
    }

    /**
     * A copy of the player's history, oldest first; empty when there is none.
     */
    public List<Transaction> getPlayerTransactions(UUID playerId) {
        Deque<Transaction> history = histories.get(playerId);
        if (history == null) return new ArrayList<>();
        synchronized (history) {
            return new ArrayList<>(history);
        }
    }
}
