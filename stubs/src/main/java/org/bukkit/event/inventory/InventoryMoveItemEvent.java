// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryMoveItemEvent); see README.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class InventoryMoveItemEvent extends Event implements Cancellable {

    private ItemStack itemStack;
    private boolean cancelled;

    public InventoryMoveItemEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /** A copy of the moving stack, as in Bukkit. */
    public ItemStack getItem() {
        return itemStack.clone();
    }

    /** The stack that moves instead (a copy of it). */
    public void setItem(ItemStack itemStack) {
        this.itemStack = itemStack.clone();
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
