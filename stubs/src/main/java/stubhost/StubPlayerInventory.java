// Stand-in for the Bukkit API: a player's inventory (org.bukkit.inventory.PlayerInventory); see README.
package stubhost;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 41 slots: hotbar 0-8, main 9-35, boots 36, leggings 37, chestplate 38, helmet 39, off hand 40. */
public class StubPlayerInventory extends StubInventory implements PlayerInventory {

    private int heldItemSlot = 0;

    public StubPlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, 41, InventoryType.PLAYER.getDefaultTitle());
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {getItem(36), getItem(37), getItem(38), getItem(39)};
    }

    /** The live stack in the held slot, or an AIR stack when it is empty. */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack stack = getItem(heldItemSlot);
        return stack != null ? stack : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack stack = getItem(40);
        return stack != null ? stack : new ItemStack(Material.AIR);
    }

    @Override
    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        this.heldItemSlot = slot;
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
