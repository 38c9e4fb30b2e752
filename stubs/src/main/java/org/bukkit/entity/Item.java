// Stand-in for the Bukkit API (org.bukkit.entity.Item); see README.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    /** The entity's own stack: changes to it change the item on the ground. */
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);
}
