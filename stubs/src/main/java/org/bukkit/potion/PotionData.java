// Stand-in for the Bukkit API (org.bukkit.potion.PotionData); see README.
package org.bukkit.potion;

@Deprecated
public final class PotionData {

    private final PotionType type;

    /**
     * Accepts a null type, unlike Bukkit, which throws.
     */
    public PotionData(PotionType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PotionData && type == ((PotionData) o).type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
