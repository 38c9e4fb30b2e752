// Stand-in for the Bukkit API (org.bukkit.block.Block); see README.
package org.bukkit.block;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public interface Block {

    Material getType();

    void setType(Material type);

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    /** The block's state; container blocks keep one state object with their inventory. */
    BlockState getState();

    Collection<ItemStack> getDrops(ItemStack tool);
}
