// Stand-in for the Bukkit API: a player's inventory (org.bukkit.inventory.PlayerInventory); see README.
package stubhost;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: hotbar 0-8, main 9-35, boots 36, leggings 37, chestplate 38, helmet 39, off hand 40. */
public class StubPlayerInventory extends StubInventory implements PlayerInventory {

    public StubPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, InventoryType.PLAYER.getDefaultTitle());
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    /** The live stack in the held slot (always hotbar slot 0), or an AIR stack when it is empty. */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack stack = getItem(0);
        return stack != null ? stack : new ItemStack(Material.AIR);
    }
}
