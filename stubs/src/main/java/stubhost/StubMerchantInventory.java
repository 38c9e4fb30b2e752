// Stand-in for the Bukkit API: a villager trade inventory (org.bukkit.inventory.MerchantInventory); see README.
package stubhost;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.MerchantInventory;

/** Slots 0 and 1 payment, 2 result; the host sets the selected trade. */
public class StubMerchantInventory extends StubInventory implements MerchantInventory {

    private int selectedRecipeIndex;

    public StubMerchantInventory(InventoryHolder holder) {
        super(holder, InventoryType.MERCHANT, 3, InventoryType.MERCHANT.getDefaultTitle());
    }

    @Override
    public int getSelectedRecipeIndex() {
        return selectedRecipeIndex;
    }

    public void setSelectedRecipeIndex(int index) {
        this.selectedRecipeIndex = index;
    }
}
