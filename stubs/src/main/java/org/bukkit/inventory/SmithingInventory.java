// Stand-in for the Bukkit API (org.bukkit.inventory.SmithingInventory); see README.
package org.bukkit.inventory;

public interface SmithingInventory extends Inventory {
}
