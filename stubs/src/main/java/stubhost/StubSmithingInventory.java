// Stand-in for the Bukkit API: a smithing table's inventory (org.bukkit.inventory.SmithingInventory); see README.
package stubhost;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.SmithingInventory;

/** Slot 0 template, 1 base, 2 addition, 3 result, as since 1.20. */
public class StubSmithingInventory extends StubInventory implements SmithingInventory {

    public StubSmithingInventory(InventoryHolder holder) {
        super(holder, InventoryType.SMITHING, 4, InventoryType.SMITHING.getDefaultTitle());
    }
}
