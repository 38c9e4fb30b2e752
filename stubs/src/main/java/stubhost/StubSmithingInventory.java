// Stand-in for the Bukkit API: a smithing table's inventory (org.bukkit.inventory.SmithingInventory); see README.
package stubhost;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.SmithingInventory;

/** Slot 0 template, 1 equipment, 2 mineral, 3 result. */
public class StubSmithingInventory extends StubInventory implements SmithingInventory {

    public StubSmithingInventory(InventoryHolder holder) {
        super(holder, InventoryType.SMITHING, 4, InventoryType.SMITHING.getDefaultTitle());
    }

    @Override
    public ItemStack getResult() {
        return getItem(3);
    }

    @Override
    public void setResult(ItemStack newResult) {
        setItem(3, newResult);
    }
}
