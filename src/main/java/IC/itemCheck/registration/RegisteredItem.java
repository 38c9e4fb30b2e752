/*
 * Captures the parts of an item that identify a pattern (material, display name and lore) so
 * CustomItemRegistry can use instances as map keys. Amount, enchantments and other meta play no
 * part in equality.
 */
package IC.itemCheck.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * An item pattern: material, display name and lore. Two patterns are equal when all three match.
 */
public class RegisteredItem {

    private final Material material;
    private final String displayName;
    private final List<String> lore;

    public RegisteredItem(ItemStack item) {
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        this.material = item.getType();
        this.displayName = meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null;
        // Missing lore becomes an empty list instead of null, so equals and hashCode can compare
        // lore directly; the copy keeps later changes to the meta out of the key.
        this.lore = meta != null && meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegisteredItem)) return false;
        RegisteredItem other = (RegisteredItem) o;
        return material == other.material && Objects.equals(displayName, other.displayName)
                && lore.equals(other.lore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(material, displayName, lore);
    }
}
