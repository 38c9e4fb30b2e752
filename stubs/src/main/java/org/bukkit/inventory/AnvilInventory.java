// Stand-in for the Bukkit API (org.bukkit.inventory.AnvilInventory); see README.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
}
