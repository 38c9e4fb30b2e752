// Stand-in for the Bukkit API (org.bukkit.event.inventory.FurnaceSmeltEvent); see README.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class FurnaceSmeltEvent extends Event implements Cancellable {

    private final Block furnace;
    /**
     * The result is final and there is no setResult, whereas Bukkit lets handlers replace the
     * result stack.
     */
    private final ItemStack result;
    private boolean cancelled;

    public FurnaceSmeltEvent(Block furnace, ItemStack result) {
        this.furnace = furnace;
        this.result = result;
    }

    public Block getBlock() {
        return furnace;
    }

    /** The stack that goes to the result slot. */
    public ItemStack getResult() {
        return result;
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
