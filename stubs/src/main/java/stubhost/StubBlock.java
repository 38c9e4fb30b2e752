// Stand-in server host: a block of a StubWorld; see README.
package stubhost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.ItemStack;

public class StubBlock implements Block {

    private final StubWorld world;
    private final int x, y, z;
    private volatile Material type = Material.AIR;
    private BlockState state;

    public StubBlock(StubWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return type;
    }

    /** Changing the type drops the block's state (and a container's contents). */
    @Override
    public synchronized void setType(Material type) {
        if (this.type != type) {
            this.type = type;
            state = null;
        }
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** Furnaces, brewing stands and shulker boxes keep one state (and inventory) per block. */
    @Override
    public synchronized BlockState getState() {
        if (state == null) {
            if (type == Material.FURNACE) state = new StubFurnace(this);
            else if (type == Material.BREWING_STAND) state = new StubBrewingStand(this);
            else if (type.name().endsWith("SHULKER_BOX")) state = new StubShulkerBox(this);
            else return new StubBlockState(this);
        }
        return state;
    }

    /** Ores drop their item (no fortune), other blocks themselves, air nothing. */
    @Override
    public Collection<ItemStack> getDrops(ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        if (!type.isAir()) drops.add(new ItemStack(type.name().endsWith("_ORE") ? oreDrop(type) : type));
        return drops;
    }

    /** The item an ore drops: its raw metal, gem or dust (gold nuggets for nether gold ore). */
    static Material oreDrop(Material ore) {
        String base = ore.name().replace("DEEPSLATE_", "").replace("_ORE", "");
        return switch (base) {
            case "IRON", "GOLD", "COPPER" -> Material.valueOf("RAW_" + base);
            case "LAPIS" -> Material.LAPIS_LAZULI;
            case "NETHER_QUARTZ" -> Material.QUARTZ;
            case "NETHER_GOLD" -> Material.GOLD_NUGGET;
            default -> Material.valueOf(base);
        };
    }
}
