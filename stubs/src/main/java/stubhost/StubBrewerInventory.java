// Stand-in for the Bukkit API: a brewing stand's inventory (org.bukkit.inventory.BrewerInventory); see README.
package stubhost;

import org.bukkit.block.BrewingStand;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.ItemStack;

/** Slots 0-2 potions, 3 ingredient, 4 fuel. */
public class StubBrewerInventory extends StubInventory implements BrewerInventory {

    public StubBrewerInventory(BrewingStand holder) {
        super(holder, InventoryType.BREWING, 5, InventoryType.BREWING.getDefaultTitle());
    }

    @Override
    public ItemStack getIngredient() {
        return getItem(3);
    }

    @Override
    public void setIngredient(ItemStack ingredient) {
        setItem(3, ingredient);
    }

    @Override
    public BrewingStand getHolder() {
        return (BrewingStand) super.getHolder();
    }
}
