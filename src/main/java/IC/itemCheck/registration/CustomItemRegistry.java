package IC.itemCheck.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

/**
 * The item patterns seen so far, keyed by the pattern itself.
 */
public class CustomItemRegistry {

    private final Map<RegisteredItem, RegisteredItem> items = new ConcurrentHashMap<>();

    /**
     * Registers the item's pattern unless it is already there, and returns the registered one.
     */
    public RegisteredItem suggestItem(ItemStack item) {
        RegisteredItem pattern = new RegisteredItem(item);
        RegisteredItem existing = items.putIfAbsent(pattern, pattern);
        return existing != null ? existing : pattern;
    }

    /**
     * The registered pattern with the item's material, name and lore, or null.
     */
    public RegisteredItem findMatchingItem(ItemStack item) {
        return items.get(new RegisteredItem(item));
    }

    public int getTotalRegisteredItems() {
        return items.size();
    }
}
