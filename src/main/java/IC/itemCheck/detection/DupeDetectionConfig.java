package IC.itemCheck.detection;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the detection engine. Time windows are in milliseconds; max item rates are the most
 * units of a material gained within the velocity window.
 */
public class DupeDetectionConfig {

    private long velocityTimeWindow = 10000;
    private long lossEventTimeWindow = 5000;
    private long clusterTimeWindow = 3000;
    private int clusterThreshold = 5;
    private boolean velocityEnabled = true;
    private boolean clusterEnabled = true;
    private final Map<String, Double> maxItemRates = new HashMap<>();

    public long getVelocityTimeWindow() {
        return velocityTimeWindow;
    }

    public void setVelocityTimeWindow(long velocityTimeWindow) {
        this.velocityTimeWindow = velocityTimeWindow;
    }

    public long getLossEventTimeWindow() {
        return lossEventTimeWindow;
    }

    public void setLossEventTimeWindow(long lossEventTimeWindow) {
        this.lossEventTimeWindow = lossEventTimeWindow;
    }

    public long getClusterTimeWindow() {
        return clusterTimeWindow;
    }

    public void setClusterTimeWindow(long clusterTimeWindow) {
        this.clusterTimeWindow = clusterTimeWindow;
    }

    public int getClusterThreshold() {
        return clusterThreshold;
    }

    public void setClusterThreshold(int clusterThreshold) {
        this.clusterThreshold = clusterThreshold;
    }

    public boolean isVelocityEnabled() {
        return velocityEnabled;
    }

    public void setVelocityEnabled(boolean velocityEnabled) {
        this.velocityEnabled = velocityEnabled;
    }

    public boolean isClusterEnabled() {
        return clusterEnabled;
    }

    public void setClusterEnabled(boolean clusterEnabled) {
        this.clusterEnabled = clusterEnabled;
    }

    public void setMaxItemRate(String material, double rate) {
        maxItemRates.put(material.toUpperCase(), rate);
    }

    /**
     * Returns the configured rate of a material name, or null when it has none.
     */
    public Double getMaxItemRate(String material) {
        return maxItemRates.get(material.toUpperCase());
    }
}
