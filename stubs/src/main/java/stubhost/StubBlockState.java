// Stand-in for the Bukkit API: the state of a block (org.bukkit.block.BlockState); see README.
package stubhost;

import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/** A live view of its block (a container keeps its one inventory); block is null for an item's state. */
public class StubBlockState implements BlockState {

    private final Block block;

    public StubBlockState(Block block) {
        this.block = block;
    }

    @Override
    public World getWorld() {
        return block == null ? null : block.getWorld();
    }

    @Override
    public int getX() {
        return block == null ? 0 : block.getX();
    }

    @Override
    public int getY() {
        return block == null ? 0 : block.getY();
    }

    @Override
    public int getZ() {
        return block == null ? 0 : block.getZ();
    }
}
