// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryCreativeEvent); see README.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryCreativeEvent extends InventoryClickEvent {

    private final ItemStack item;

    public InventoryCreativeEvent(InventoryView what, InventoryType.SlotType type, int slot, ItemStack newItem) {
        super(what, type, slot, ClickType.CREATIVE, InventoryAction.PLACE_ALL);
        this.item = newItem;
    }

    /** The stack the creative client places. */
    @Override
    public ItemStack getCursor() {
        return item;
    }
}
