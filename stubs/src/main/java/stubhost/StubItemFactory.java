// Stand-in for the Bukkit API: the item factory choosing the meta kind by material; see README.
package stubhost;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;

public class StubItemFactory implements ItemFactory {

    public static final StubItemFactory INSTANCE = new StubItemFactory();

    private static boolean isPotion(Material m) {
        // Only the three potion materials get a potion meta in this stub, while Bukkit also gives
        // tipped arrows a PotionMeta.
        return m == Material.POTION || m == Material.SPLASH_POTION || m == Material.LINGERING_POTION;
    }

    private static boolean isBook(Material m) {
        return m == Material.WRITABLE_BOOK || m == Material.WRITTEN_BOOK;
    }

    private static boolean isShulkerBox(Material m) {
        return m.name().endsWith("SHULKER_BOX");
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null || material.isAir()) return null;
        if (isPotion(material)) return new StubPotionMeta();
        if (isBook(material)) return new StubBookMeta();
        if (isShulkerBox(material)) return new StubBlockStateMeta(material);
        // Only materials with durability get a damageable meta here, whereas in Bukkit every item
        // meta implements Damageable.
        if (material.getMaxDurability() > 0) return new StubDamageableMeta();
        return new StubItemMeta();
    }

    @Override
    public boolean isApplicable(ItemMeta meta, Material material) {
        if (meta == null) return true;
        if (material == null || material.isAir()) return false;
        if (meta instanceof PotionMeta) return isPotion(material);
        if (meta instanceof BookMeta) return isBook(material);
        if (meta instanceof BlockStateMeta) return isShulkerBox(material);
        return true;
    }

    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == null) return meta2 == null || ((StubItemMeta) meta2).isEmpty();
        if (meta2 == null) return ((StubItemMeta) meta1).isEmpty();
        return meta1.equals(meta2);
    }

    /** A new meta of the kind the material takes, holding what the given meta holds. */
    @Override
    public ItemMeta asMetaFor(ItemMeta meta, Material material) {
        StubItemMeta target = (StubItemMeta) getItemMeta(material);
        if (target != null && meta != null) ((StubItemMeta) meta).copyTo(target);
        return target;
    }

    /** Builds the meta an item's YAML form describes (see StubItemMeta.serialize). */
    public ItemMeta deserializeMeta(Material material, Map<?, ?> map) {
        StubItemMeta meta = (StubItemMeta) getItemMeta(material);
        if (meta != null) meta.load(map);
        return meta;
    }
}
