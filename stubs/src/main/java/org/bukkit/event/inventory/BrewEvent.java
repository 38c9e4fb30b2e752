// Stand-in for the Bukkit API (org.bukkit.event.inventory.BrewEvent); see README.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

public class BrewEvent extends Event implements Cancellable {

    private final Block brewer;
    private final BrewerInventory contents;
    private final List<ItemStack> results;
    private final int fuelLevel;
    private boolean cancelled;

    public BrewEvent(Block brewer, BrewerInventory contents, List<ItemStack> results, int fuelLevel) {
        this.brewer = brewer;
        this.contents = contents;
        this.results = results;
        this.fuelLevel = fuelLevel;
    }

    public Block getBlock() {
        return brewer;
    }

    /** The stand's inventory, still holding the input potions. */
    public BrewerInventory getContents() {
        return contents;
    }

    /** The stacks that replace potion slots 0-2 (null for an empty slot); handlers may change them. */
    public List<ItemStack> getResults() {
        return results;
    }

    public int getFuelLevel() {
        return fuelLevel;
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
