// Stand-in for the Bukkit API: a furnace block state (org.bukkit.block.Furnace); see README.
package stubhost;

import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.FurnaceInventory;

public class StubFurnace extends StubBlockState implements Furnace {

    private final StubFurnaceInventory inventory = new StubFurnaceInventory(this);

    public StubFurnace(Block block) {
        super(block);
    }

    @Override
    public FurnaceInventory getInventory() {
        return inventory;
    }
}
