/*
 * Caches one weight per detection flag, loaded from the config at construction and on each reload.
 * A missing key falls back to 0.9 for DUPLICATE, 0.5 for VELOCITY and 0.4 otherwise, and every
 * value is clamped into 0..1. setWeight updates both the cache and the saved config, and the
 * cached weights feed calculateConfidence.
 */
package IC.itemCheck.detection;

import IC.itemCheck.ItemCheck;

import java.util.EnumMap;
import java.util.Map;

/**
 * Weight of each detection flag, read from detection-weights.<flag> in the config. The confidence
 * of a result is the sum of its flags' weights, at most 1.0.
 */
public class DetectionWeights {

    private final ItemCheck plugin;
    private final Map<DetectionResult.Flag, Double> weights = new EnumMap<>(DetectionResult.Flag.class);

    public DetectionWeights(ItemCheck plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        for (DetectionResult.Flag flag : DetectionResult.Flag.values()) {
            // Out-of-range values in the file are clamped, so 1.5 becomes 1.0 and -0.2 becomes
            // 0.0.
            weights.put(flag, clamp(plugin.getConfig().getDouble(key(flag), defaultWeight(flag))));
        }
    }

    public double getWeight(DetectionResult.Flag flag) {
        // The result is never null, because reload fills every flag during construction.
        return weights.get(flag);
    }

    public void setWeight(DetectionResult.Flag flag, double weight) {
        weight = clamp(weight);
        weights.put(flag, weight);
        // The clamped value is stored so the file matches the cache, and saveConfig writes it to
        // disk on every call.
        plugin.getConfig().set(key(flag), weight);
        plugin.saveConfig();
    }

    public double calculateConfidence(DetectionResult result) {
        double confidence = 0.0;
        for (DetectionResult.Flag flag : result.getFlags()) {
            confidence += getWeight(flag);
        }
        // Example: DUPLICATE 0.9 plus VELOCITY 0.5 sums to 1.4 and is reported as 1.0.
        return Math.min(1.0, confidence);
    }

    private static String key(DetectionResult.Flag flag) {
        return "detection-weights." + flag.name().toLowerCase();
    }

    private static double defaultWeight(DetectionResult.Flag flag) {
        switch (flag) {
            case DUPLICATE:
                return 0.9;
            case VELOCITY:
                return 0.5;
            default:
                return 0.4;
        }
    }

    private static double clamp(double weight) {
        return Math.max(0.0, Math.min(1.0, weight));
    }
}
