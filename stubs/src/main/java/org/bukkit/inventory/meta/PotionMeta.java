// Stand-in for the Bukkit API (org.bukkit.inventory.meta.PotionMeta); see README.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionType;

public interface PotionMeta extends ItemMeta {

    @Deprecated
    void setBasePotionData(PotionData data);

    @Deprecated
    PotionData getBasePotionData();

    void setBasePotionType(PotionType type);

    PotionType getBasePotionType();

    boolean hasCustomEffects();

    List<PotionEffect> getCustomEffects();

    boolean addCustomEffect(PotionEffect effect, boolean overwrite);

    @Override
    PotionMeta clone();
}
