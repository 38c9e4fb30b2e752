// Stand-in for the Bukkit API: a furnace's inventory (org.bukkit.inventory.FurnaceInventory); see README.
package stubhost;

import org.bukkit.block.Furnace;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.ItemStack;

/** Slot 0 smelting, 1 fuel, 2 result. */
public class StubFurnaceInventory extends StubInventory implements FurnaceInventory {

    public StubFurnaceInventory(Furnace holder) {
        super(holder, InventoryType.FURNACE, 3, InventoryType.FURNACE.getDefaultTitle());
    }

    @Override
    public ItemStack getSmelting() {
        return getItem(0);
    }

    @Override
    public void setSmelting(ItemStack stack) {
        setItem(0, stack);
    }

    @Override
    public ItemStack getResult() {
        return getItem(2);
    }

    @Override
    public void setResult(ItemStack stack) {
        setItem(2, stack);
    }

    @Override
    public Furnace getHolder() {
        return (Furnace) super.getHolder();
    }
}
