// Stand-in for the Bukkit API (org.bukkit.inventory.ItemStack); see README.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

import stubhost.StubItemFactory;

/** A type, an amount and a meta; getItemMeta hands out a copy and setItemMeta keeps a copy. */
public class ItemStack implements Cloneable, ConfigurationSerializable {

    /**
     * Always the stub factory; Bukkit instead calls Bukkit.getItemFactory() to get the running
     * server's factory.
     */
    private static final ItemFactory FACTORY = StubItemFactory.INSTANCE;

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    /** Changes the type; a meta is carried over to what the new type takes (none for air). */
    public void setType(Material type) {
        if (type == null) throw new IllegalArgumentException("Material cannot be null");
        this.type = type;
        if (meta != null) meta = FACTORY.asMetaFor(meta, type);
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return meta == null ? FACTORY.getItemMeta(type) : meta.clone();
    }

    public boolean hasItemMeta() {
        return !FACTORY.equals(meta, null);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        if (!FACTORY.isApplicable(itemMeta, type)) return false;
        meta = FACTORY.asMetaFor(itemMeta, type);
        return true;
    }

    @Deprecated
    public short getDurability() {
        return meta instanceof Damageable ? (short) ((Damageable) meta).getDamage() : 0;
    }

    /** Same type and same meta; the amount is not compared. */
    public boolean isSimilar(ItemStack stack) {
        if (stack == null) return false;
        if (stack == this) return true;
        return type == stack.type && FACTORY.equals(meta, stack.meta);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ItemStack)) return false;
        ItemStack stack = (ItemStack) obj;
        return amount == stack.amount && isSimilar(stack);
    }

    @Override
    public int hashCode() {
        int hash = 31 * type.hashCode() + amount;
        return 31 * hash + (hasItemMeta() ? meta.hashCode() : 0);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        // Unlike Bukkit, no data version is written under "v", and meta goes in as its serialized
        // map rather than as the ItemMeta object.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        if (amount != 1) out.put("amount", amount);
        if (hasItemMeta()) out.put("meta", meta.serialize());
        return out;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial(String.valueOf(args.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown material " + args.get("type"));
        Object amount = args.get("amount");
        ItemStack result = new ItemStack(type, amount instanceof Number ? ((Number) amount).intValue() : 1);
        if (args.get("meta") instanceof Map) {
            result.setItemMeta(StubItemFactory.INSTANCE.deserializeMeta(type, (Map<?, ?>) args.get("meta")));
        }
        return result;
    }

    @Override
    public String toString() {
        return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}";
    }
}
