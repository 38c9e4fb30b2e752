// Stand-in for the Bukkit API: a brewing stand block state (org.bukkit.block.BrewingStand); see README.
package stubhost;

import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.inventory.BrewerInventory;

public class StubBrewingStand extends StubBlockState implements BrewingStand {

    private final StubBrewerInventory inventory = new StubBrewerInventory(this);

    public StubBrewingStand(Block block) {
        super(block);
    }

    @Override
    public BrewerInventory getInventory() {
        return inventory;
    }
}
