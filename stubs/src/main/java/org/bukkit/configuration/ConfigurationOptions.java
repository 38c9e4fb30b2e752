// Stand-in for the Bukkit API (org.bukkit.configuration.ConfigurationOptions); see README.
package org.bukkit.configuration;

public class ConfigurationOptions {

    private boolean copyDefaults = false;

    /** With copyDefaults on, the defaults count as set and are written out on save. */
    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
