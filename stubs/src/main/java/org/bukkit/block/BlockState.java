// Stand-in for the Bukkit API (org.bukkit.block.BlockState); see README.
package org.bukkit.block;

import org.bukkit.World;

public interface BlockState {

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
