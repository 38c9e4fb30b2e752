// Stand-in for the Bukkit API (org.bukkit.inventory.meta.PotionMeta); see README.
package org.bukkit.inventory.meta;

import java.util.List;

import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

public interface PotionMeta extends ItemMeta {

    @Deprecated
    PotionData getBasePotionData();

    List<PotionEffect> getCustomEffects();

    @Override
    PotionMeta clone();
}
