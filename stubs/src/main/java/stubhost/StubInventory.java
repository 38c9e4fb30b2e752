// Stand-in for the Bukkit API: an inventory (org.bukkit.inventory.Inventory); see README.
package stubhost;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Slots hold live stacks: getItem and getContents hand out the stacks themselves (null for empty,
 * air or amount 0), while setItem stores a copy of the given stack, as a server does.
 */
public class StubInventory implements Inventory {

    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;

    public StubInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title != null ? title : type.getDefaultTitle();
    }

    public String getTitle() {
        return title;
    }

    /** Slots that adding and searching look at (the player's 36 main slots, else all). */
    protected int storageSize() {
        return items.length;
    }

    private static boolean isEmpty(ItemStack stack) {
        return stack == null || stack.getType().isAir() || stack.getAmount() <= 0;
    }

    private int slotMax(ItemStack stack) {
        return Math.min(stack.getMaxStackSize(), getMaxStackSize());
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public int getMaxStackSize() {
        // Always 64 in this stub; in Bukkit the limit starts at 64 but setMaxStackSize can change
        // it.
        return 64;
    }

    @Override
    public ItemStack getItem(int index) {
        return isEmpty(items[index]) ? null : items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = isEmpty(item) ? null : item.clone();
    }

    /** Tops up similar stacks, then fills empty slots; what does not fit is returned by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            // A null or air stack among the arguments is just skipped here, unlike Bukkit, whose
            // addItem throws IllegalArgumentException for a null element.
            while (!isEmpty(item)) {
                int partial = -1;
                for (int s = 0; s < storageSize() && partial < 0; s++) {
                    ItemStack stack = getItem(s);
                    if (stack != null && stack.getAmount() < slotMax(stack) && stack.isSimilar(item)) partial = s;
                }
                if (partial >= 0) {
                    ItemStack stack = items[partial];
                    int moved = Math.min(item.getAmount(), slotMax(stack) - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    if (moved == item.getAmount()) break;
                    item.setAmount(item.getAmount() - moved);
                    continue;
                }
                int free = firstEmpty();
                if (free < 0) {
                    leftover.put(i, item);
                    break;
                }
                ItemStack part = item.clone();
                part.setAmount(Math.min(item.getAmount(), slotMax(item)));
                setItem(free, part);
                if (part.getAmount() == item.getAmount()) break;
                item.setAmount(item.getAmount() - part.getAmount());
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public void setContents(ItemStack[] stacks) {
        if (stacks.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + stacks.length + ")");
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < stacks.length ? stacks[i] : null);
        }
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) {
            if (getItem(i) == null) return i;
        }
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return Arrays.stream(getContents()).allMatch(stack -> stack == null);
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
