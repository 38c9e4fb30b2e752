// Stand-in for the Bukkit API (org.bukkit.event.inventory.BrewEvent); see README.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class BrewEvent extends Event implements Cancellable {

    private final Block brewer;
    private final List<ItemStack> results;
    private boolean cancelled;

    public BrewEvent(Block brewer, List<ItemStack> results) {
        this.brewer = brewer;
        this.results = results;
    }

    public Block getBlock() {
        return brewer;
    }

    /** The stacks that replace potion slots 0-2 (null for an empty slot); handlers may change them. */
    public List<ItemStack> getResults() {
        return results;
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
