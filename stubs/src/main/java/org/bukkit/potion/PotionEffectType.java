// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType); see README.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PotionEffectType {

    /**
     * Holds only the eleven types registered below, so getByKey gives null for any other vanilla
     * effect key, which Bukkit's registry resolves.
     */
    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = register("speed");
    public static final PotionEffectType SLOWNESS = register("slowness");
    public static final PotionEffectType STRENGTH = register("strength");
    public static final PotionEffectType INSTANT_HEALTH = register("instant_health");
    public static final PotionEffectType JUMP_BOOST = register("jump_boost");
    public static final PotionEffectType REGENERATION = register("regeneration");
    public static final PotionEffectType FIRE_RESISTANCE = register("fire_resistance");
    public static final PotionEffectType INVISIBILITY = register("invisibility");
    public static final PotionEffectType NIGHT_VISION = register("night_vision");
    public static final PotionEffectType WEAKNESS = register("weakness");
    public static final PotionEffectType POISON = register("poison");

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    private static PotionEffectType register(String name) {
        PotionEffectType type = new PotionEffectType(NamespacedKey.minecraft(name));
        BY_KEY.put(type.key, type);
        return type;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public static PotionEffectType getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + key + "]";
    }
}
