// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryDragEvent); see README.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps only the old cursor; Bukkit's drag event also gives the dragged slots and new items.
 */
public class InventoryDragEvent extends InventoryEvent implements Cancellable {

    private final ItemStack oldCursor;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView what, ItemStack oldCursor) {
        super(what);
        this.oldCursor = oldCursor;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    /** A copy of the cursor stack before the drag. */
    public ItemStack getOldCursor() {
        return oldCursor.clone();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
