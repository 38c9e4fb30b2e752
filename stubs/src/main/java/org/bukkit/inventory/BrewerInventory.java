// Stand-in for the Bukkit API (org.bukkit.inventory.BrewerInventory); see README.
package org.bukkit.inventory;

import org.bukkit.block.BrewingStand;

public interface BrewerInventory extends Inventory {

    ItemStack getIngredient();

    void setIngredient(ItemStack ingredient);

    @Override
    BrewingStand getHolder();
}
