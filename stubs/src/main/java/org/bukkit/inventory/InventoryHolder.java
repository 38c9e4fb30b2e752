// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder); see README.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
