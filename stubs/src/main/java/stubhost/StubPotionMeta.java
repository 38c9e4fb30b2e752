// Stand-in for the Bukkit API: potion item meta (org.bukkit.inventory.meta.PotionMeta); see README.
package stubhost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class StubPotionMeta extends StubItemMeta implements PotionMeta {

    private PotionType baseType;
    private List<PotionEffect> customEffects = new ArrayList<>();

    @Override
    @Deprecated
    public PotionData getBasePotionData() {
        return baseType == null ? null : new PotionData(baseType);
    }

    @Override
    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(customEffects);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && baseType == null && customEffects.isEmpty();
    }

    @Override
    public void copyTo(StubItemMeta target) {
        super.copyTo(target);
        if (target instanceof StubPotionMeta potion) {
            potion.baseType = baseType;
            potion.customEffects = new ArrayList<>(customEffects);
        }
    }

    @Override
    public StubPotionMeta clone() {
        return (StubPotionMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (baseType != null) out.put("potion-type", baseType.name());
        if (!customEffects.isEmpty()) {
            // Each effect keeps only its type, duration and amplifier, so a round trip through
            // load resets ambient, particles and icon to the PotionEffect defaults, unlike
            // Bukkit's serialization of the full effect.
            out.put("custom-effects", customEffects.stream()
                    .map(e -> e.getType().getKey().getKey() + ":" + e.getDuration() + ":" + e.getAmplifier()).toList());
        }
        return out;
    }

    @Override
    public void load(Map<?, ?> map) {
        super.load(map);
        if (map.get("potion-type") != null) baseType = PotionType.valueOf(map.get("potion-type").toString());
        if (map.get("custom-effects") instanceof List<?> effects) {
            for (Object o : effects) {
                String[] parts = String.valueOf(o).split(":");
                PotionEffectType type = PotionEffectType.getByKey(NamespacedKey.minecraft(parts[0]));
                if (type != null) customEffects.add(new PotionEffect(type, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && baseType == ((StubPotionMeta) o).baseType
                && customEffects.equals(((StubPotionMeta) o).customEffects);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(baseType, customEffects);
    }
}
