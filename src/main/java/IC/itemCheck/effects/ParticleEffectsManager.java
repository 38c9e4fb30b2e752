/*
 * Spawns a burst of particles around a player who holds an item flagged by a detection. The
 * particle type is chosen from the confidence that DetectionWeights computes for the result. The
 * enabled flag is read from particles.enabled when the manager is built and again on each
 * loadConfiguration call.
 */
package IC.itemCheck.effects;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.detection.DetectionResult;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Shows particles around a player holding a flagged item; the particle marks the confidence.
 */
public class ParticleEffectsManager {

    private final ItemCheck plugin;
    private boolean enabled;

    public ParticleEffectsManager(ItemCheck plugin) {
        this.plugin = plugin;
        loadConfiguration();
    }

    public void loadConfiguration() {
        enabled = plugin.getConfig().getBoolean("particles.enabled", true);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes the state in memory only; a reload restores the config value.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void showParticlesForItem(Player player, ItemStack item, DetectionResult result) {
        if (!enabled) {
            return;
        }

        double confidence = plugin.getDetectionWeights().calculateConfidence(result);
        Particle particle;
        // Confidence bands: below 0.4 gives HAPPY_VILLAGER, from 0.4 up to 0.7 gives FLAME, and
        // 0.7 or more gives SOUL_FIRE_FLAME. For example, 0.55 gives FLAME.
        if (confidence < 0.4) {
            particle = Particle.HAPPY_VILLAGER;
        } else if (confidence < 0.7) {
            particle = Particle.FLAME;
        } else {
            particle = Particle.SOUL_FIRE_FLAME;
        }

        // Raised by one block to sit around the body. The burst is 20 particles spread 0.4
        // horizontally and 0.6 vertically, with a speed of 0.01.
        Location location = player.getLocation().add(0, 1, 0);
        player.getWorld().spawnParticle(particle, location, 20, 0.4, 0.6, 0.4, 0.01);

        // The debug line prints the confidence to two decimals, matching the band that chose the
        // particle.
        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] " + particle + " particles at " + player.getName() +
                    " for " + item.getType() + " (confidence " + String.format("%.2f", confidence) + ")");
        }
    }
}
