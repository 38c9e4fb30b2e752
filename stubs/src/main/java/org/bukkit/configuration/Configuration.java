// Stand-in for the Bukkit API (org.bukkit.configuration.Configuration); see README.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();

    ConfigurationOptions options();
}
