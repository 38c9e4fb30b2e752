// Stand-in for the Bukkit API: a villager's trading inventory (org.bukkit.inventory.MerchantInventory); see README.
package stubhost;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

/** Slots 0 and 1 take the payment, slot 2 holds the result. */
public class StubMerchantInventory extends StubInventory {

    public StubMerchantInventory(InventoryHolder holder) {
        super(holder, InventoryType.MERCHANT, 3, InventoryType.MERCHANT.getDefaultTitle());
    }
}
