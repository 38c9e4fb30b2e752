// Stand-in for the Bukkit API: shulker box item meta (org.bukkit.inventory.meta.BlockStateMeta); see README.
package stubhost;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/** Holds the contents of a shulker box item; getBlockState hands out a copy, as a server does. */
public class StubBlockStateMeta extends StubItemMeta implements BlockStateMeta {

    private final Material type;
    private StubShulkerBox state;

    public StubBlockStateMeta(Material type) {
        this.type = type;
    }

    @Override
    public BlockState getBlockState() {
        // This stub always returns a shulker box state, whatever the item's material, while a
        // server returns a state that fits the item's type, such as a chest's for a chest.
        StubShulkerBox copy = new StubShulkerBox(null);
        if (state != null) copy.getInventory().setContents(state.getInventory().getContents());
        return copy;
    }

    @Override
    public void setBlockState(BlockState blockState) {
        // Only shulker box states are accepted here, while a server accepts any block state that
        // matches the item's material.
        if (!(blockState instanceof ShulkerBox)) throw new IllegalArgumentException("Invalid blockState for " + type);
        StubShulkerBox copy = new StubShulkerBox(null);
        copy.getInventory().setContents(((ShulkerBox) blockState).getInventory().getContents());
        this.state = copy;
    }

    private ItemStack[] contents() {
        return state == null ? new ItemStack[27] : state.getInventory().getContents();
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && (state == null || state.getInventory().isEmpty());
    }

    @Override
    public void copyTo(StubItemMeta target) {
        super.copyTo(target);
        if (target instanceof StubBlockStateMeta) {
            ((StubBlockStateMeta) target).state = null;
            if (state != null) ((StubBlockStateMeta) target).setBlockState(state);
        }
    }

    @Override
    public StubBlockStateMeta clone() {
        return (StubBlockStateMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (state != null) {
            Map<String, Object> items = new LinkedHashMap<>();
            ItemStack[] contents = contents();
            for (int i = 0; i < contents.length; i++) {
                if (contents[i] != null) items.put(String.valueOf(i), contents[i].clone());
            }
            out.put("items", items);
        }
        return out;
    }

    @Override
    public void load(Map<?, ?> map) {
        super.load(map);
        if (map.get("items") instanceof Map) {
            state = new StubShulkerBox(null);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("items")).entrySet()) {
                if (e.getValue() instanceof ItemStack) {
                    state.getInventory().setItem(Integer.parseInt(String.valueOf(e.getKey())), (ItemStack) e.getValue());
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Arrays.equals(contents(), ((StubBlockStateMeta) o).contents());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(contents());
    }
}
