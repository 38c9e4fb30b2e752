// Stand-in for the Bukkit API (org.bukkit.event.inventory.PrepareSmithingEvent); see README.
package org.bukkit.event.inventory;

import org.bukkit.inventory.SmithingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareSmithingEvent extends InventoryEvent {

    private final ItemStack result;

    public PrepareSmithingEvent(InventoryView inventory, ItemStack result) {
        super(inventory);
        this.result = result;
    }

    @Override
    public SmithingInventory getInventory() {
        return (SmithingInventory) super.getInventory();
    }

    /** The result the table will offer (the live stack), or null. */
    public ItemStack getResult() {
        return result;
    }
}
