// Stand-in for the Bukkit API (org.bukkit.block.BlockState); see README.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {

    /** The block, or null for a state that belongs to an item (a shulker box item's contents). */
    Block getBlock();

    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();
}
