// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView); see README.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * A top and a bottom (player) inventory as one window. Raw slots: the top's slots first, then the
 * player's 27 main slots (player slots 9-35), then the hotbar (player slots 0-8).
 */
public class InventoryView {

    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private final String title;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player, String title) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
        this.title = title;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public InventoryType getType() {
        return top.getType();
    }

    public int countSlots() {
        return top.getSize() + 36;
    }

    /** The inventory a raw slot belongs to; null outside the window (e.g. -999). */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return null;
        return rawSlot < top.getSize() ? top : bottom;
    }

    public int convertSlot(int rawSlot) {
        int i = rawSlot - top.getSize();
        if (i < 0) return rawSlot;
        return i < 27 ? i + 9 : i - 27;
    }

    /** RESULT and FUEL slots of crafting-like tops, QUICKBAR for the hotbar, OUTSIDE past the window. */
    public InventoryType.SlotType getSlotType(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) return InventoryType.SlotType.OUTSIDE;
        if (rawSlot >= top.getSize()) {
            return rawSlot - top.getSize() >= 27 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        }
        switch (top.getType()) {
            case FURNACE: case BLAST_FURNACE: case SMOKER:
                return rawSlot == 2 ? InventoryType.SlotType.RESULT : rawSlot == 1 ? InventoryType.SlotType.FUEL : InventoryType.SlotType.CRAFTING;
            case BREWING:
                return rawSlot == 4 ? InventoryType.SlotType.FUEL : InventoryType.SlotType.CRAFTING;
            case WORKBENCH: case CRAFTING:
                return rawSlot == 0 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
            case ANVIL: case MERCHANT: case GRINDSTONE: case SMITHING:
                return rawSlot == top.getSize() - 1 ? InventoryType.SlotType.RESULT : InventoryType.SlotType.CRAFTING;
            default:
                return InventoryType.SlotType.CONTAINER;
        }
    }

    public ItemStack getItem(int rawSlot) {
        Inventory inventory = getInventory(rawSlot);
        return inventory == null ? null : inventory.getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        Inventory inventory = getInventory(rawSlot);
        if (inventory != null) inventory.setItem(convertSlot(rawSlot), item);
    }
}
