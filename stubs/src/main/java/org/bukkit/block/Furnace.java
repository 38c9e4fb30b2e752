// Stand-in for the Bukkit API (org.bukkit.block.Furnace); see README.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public interface Furnace extends Container {

    @Override
    FurnaceInventory getInventory();
}
