/*
 * Captures one item movement as a snapshot: a random transaction ID, the creation time, the
 * movement type, the plugin item ID, the source and destination labels, and a clone of the stack.
 * The amount is read from the stack at construction, so it matches the clone even if the caller's
 * stack changes later.
 */
package IC.itemCheck.transaction;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * One logged movement of an item by a player. The item is stored as a copy.
 */
public class Transaction {

    public enum TransactionType {
        PICKUP,
        DROP,
        CRAFT,
        TRADE,
        CHEST_DEPOSIT,
        CHEST_WITHDRAW,
        HOPPER_TRANSFER,
        INVENTORY_MOVE,
        ANVIL_RENAME,
        ENCHANT
    }

    private final String transactionId;
    private final long timestamp;
    private final TransactionType type;
    private final String itemId;
    private final ItemStack itemStack;
    private final int amount;
    private final String source;
    private final String destination;

    public Transaction(TransactionType type, String itemId, ItemStack item,
                       String source, String destination) {
        // The ID and timestamp are fixed when the transaction is built, which is when the movement
        // is logged.
        this.transactionId = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
        this.type = type;
        this.itemId = itemId;
        // Cloned so later changes to the caller's stack do not alter the logged one; item must not
        // be null.
        this.itemStack = item.clone();
        this.amount = item.getAmount();
        this.source = source;
        this.destination = destination;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TransactionType getType() {
        return type;
    }

    public String getItemId() {
        return itemId;
    }

    // A copy, so callers cannot change the logged item
    public ItemStack getItemStack() {
        return itemStack.clone();
    }

    public int getAmount() {
        return amount;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }
}
