// Stand-in for the Bukkit API: a shulker box block state (org.bukkit.block.ShulkerBox); see README.
package stubhost;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.ShulkerBox;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StubShulkerBox extends StubBlockState implements ShulkerBox {

    private final StubInventory inventory = new StubInventory(this, InventoryType.SHULKER_BOX, 27,
            InventoryType.SHULKER_BOX.getDefaultTitle());

    /** A placed box; block may be null for a box held as an item. */
    public StubShulkerBox(Block block) {
        this(block, block == null ? Material.SHULKER_BOX : block.getType());
    }

    /** A box of the given (coloured) type, e.g. the contents of a shulker box item. */
    public StubShulkerBox(Block block, Material type) {
        super(block, type);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
