// Stand-in for the Bukkit API (org.bukkit.block.BrewingStand); see README.
package org.bukkit.block;

import org.bukkit.inventory.BrewerInventory;

public interface BrewingStand extends Container {

    @Override
    BrewerInventory getInventory();
}
