// Stand-in for the Bukkit API (org.bukkit.inventory.MerchantInventory); see README.
package org.bukkit.inventory;

public interface MerchantInventory extends Inventory {
}
