// Stand-in for the Bukkit API: the plain item meta (name, lore, enchantments, flags, persistent data); see README.
package stubhost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class StubItemMeta implements ItemMeta {

    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private StubPersistentDataContainer data = new StubPersistentDataContainer();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** True when the meta holds nothing, so an item with it counts as having no meta. */
    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && !unbreakable && data.isEmpty();
    }

    /** Copies what this meta holds into the target, as far as the target's kind holds it. */
    public void copyTo(StubItemMeta target) {
        target.displayName = displayName;
        target.lore = lore == null ? null : new ArrayList<>(lore);
        target.enchants = new LinkedHashMap<>(enchants);
        target.flags = EnumSet.copyOf(flags);
        target.unbreakable = unbreakable;
        target.data = new StubPersistentDataContainer(data);
    }

    @Override
    public StubItemMeta clone() {
        try {
            StubItemMeta copy = (StubItemMeta) super.clone();
            copyTo(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        // Unlike Bukkit, whose serialized meta also carries a meta-type entry naming the meta
        // kind, this map has none; deserializeMeta picks the kind from the material instead.
        Map<String, Object> out = new LinkedHashMap<>();
        if (displayName != null) out.put("display-name", displayName);
        if (lore != null) out.put("lore", new ArrayList<>(lore));
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((e, level) -> levels.put(e.getKey().getKey(), level));
            out.put("enchants", levels);
        }
        if (!flags.isEmpty()) out.put("ItemFlags", flags.stream().map(Enum::name).toList());
        if (unbreakable) out.put("Unbreakable", true);
        if (!data.isEmpty()) out.put("PublicBukkitValues", data.serialize());
        return out;
    }

    /** Reads back what serialize wrote. */
    public void load(Map<?, ?> map) {
        if (map.get("display-name") != null) displayName = map.get("display-name").toString();
        if (map.get("lore") instanceof List<?> lines) setLore(lines.stream().map(String::valueOf).toList());
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((key, level) -> {
                Enchantment ench = Enchantment.getByKey(NamespacedKey.minecraft(String.valueOf(key)));
                if (ench != null && level instanceof Number) enchants.put(ench, ((Number) level).intValue());
            });
        }
        if (map.get("ItemFlags") instanceof List<?> names) names.forEach(f -> flags.add(ItemFlag.valueOf(String.valueOf(f))));
        unbreakable = Boolean.TRUE.equals(map.get("Unbreakable"));
        if (map.get("PublicBukkitValues") instanceof Map<?, ?> values) data.load(values);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        StubItemMeta other = (StubItemMeta) o;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
                && enchants.equals(other.enchants) && flags.equals(other.flags) && unbreakable == other.unbreakable
                && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, flags, unbreakable, data);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + serialize();
    }
}
