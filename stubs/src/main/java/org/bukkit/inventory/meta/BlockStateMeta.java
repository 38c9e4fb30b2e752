// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BlockStateMeta); see README.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {

    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
