// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfigurationOptions); see README.
package org.bukkit.configuration.file;

/**
 * Has no indent option, unlike Bukkit's YamlConfigurationOptions.
 */
public class YamlConfigurationOptions extends FileConfigurationOptions {

    @Override
    public YamlConfigurationOptions copyDefaults(boolean value) {
        super.copyDefaults(value);
        return this;
    }

    @Override
    public YamlConfigurationOptions header(String value) {
        super.header(value);
        return this;
    }
}
