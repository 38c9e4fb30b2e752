// Stand-in for the Bukkit API (org.bukkit.inventory.FurnaceInventory); see README.
package org.bukkit.inventory;

import org.bukkit.block.Furnace;

public interface FurnaceInventory extends Inventory {

    ItemStack getResult();

    ItemStack getSmelting();

    void setResult(ItemStack stack);

    void setSmelting(ItemStack stack);

    @Override
    Furnace getHolder();
}
