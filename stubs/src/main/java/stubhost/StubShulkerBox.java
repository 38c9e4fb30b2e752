// Stand-in for the Bukkit API: a shulker box block state (org.bukkit.block.ShulkerBox); see README.
package stubhost;

import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StubShulkerBox extends StubBlockState implements ShulkerBox {

    private final StubInventory inventory = new StubInventory(this, InventoryType.SHULKER_BOX, 27,
            InventoryType.SHULKER_BOX.getDefaultTitle());

    /** A placed box, or with a null block the contents of a shulker box item. */
    public StubShulkerBox(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
