// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent); see README.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click in an open view. Slot contents and the cursor are read live from the view. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {

    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final int whichSlot;
    private final ClickType click;
    private final InventoryAction action;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = slot < 0 ? slot : view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public HumanEntity getWhoClicked() {
        return transaction.getPlayer();
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot number within the clicked inventory. */
    public int getSlot() {
        return whichSlot;
    }

    /** The inventory the raw slot belongs to, or null for a click outside the view. */
    public Inventory getClickedInventory() {
        return rawSlot < 0 ? null : transaction.getInventory(rawSlot);
    }

    /** The stack in the clicked slot (the live stack), or null. */
    public ItemStack getCurrentItem() {
        return slotType == InventoryType.SlotType.OUTSIDE ? null : transaction.getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack item) {
        if (slotType != InventoryType.SlotType.OUTSIDE) transaction.setItem(rawSlot, item);
    }

    /** The clicking player's cursor stack (the live stack). */
    public ItemStack getCursor() {
        return getWhoClicked().getItemOnCursor();
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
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
