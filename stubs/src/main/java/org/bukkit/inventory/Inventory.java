// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory); see README.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/**
 * Declares a small subset of Bukkit's Inventory methods.
 */
public interface Inventory {

    int getSize();

    int getMaxStackSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    int firstEmpty();

    boolean isEmpty();

    void clear();

    InventoryType getType();

    InventoryHolder getHolder();
}
