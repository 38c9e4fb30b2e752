// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration); see README.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A configuration read from and written to YAML (block style) by SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setWidth(Integer.MAX_VALUE);
        Map<?, ?> values = (Map<?, ?>) toYaml(this);
        String dump = values.isEmpty() ? "" : new Yaml(dumperOptions).dump(values);
        StringBuilder header = new StringBuilder();
        String text = options().header();
        if (text != null && !text.isEmpty()) {
            for (String line : text.split("\n", -1)) {
                header.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            }
            header.append(dump.isEmpty() ? "" : "\n");
        }
        return header + dump;
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (input != null && !(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        // The leading comment lines are not read back into options().header(), unlike Bukkit,
        // which parses them into the header on load.
        if (input != null) ((Map<?, ?>) input).forEach((key, value) -> set(String.valueOf(key), fromYaml(value)));
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions();
        return (YamlConfigurationOptions) options;
    }

    /** An empty configuration when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException e) {
            // nothing to load yet
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            Logger.getLogger("Minecraft").log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }

    /** Maps holding "==" become the serialized object; other maps stay maps (set turns them into sections). */
    private static Object fromYaml(Object value) {
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(o -> list.add(fromYaml(o)));
            return list;
        }
        if (!(value instanceof Map)) return value;
        Map<String, Object> plain = new LinkedHashMap<>();
        ((Map<?, ?>) value).forEach((k, v) -> plain.put(String.valueOf(k), fromYaml(v)));
        return plain.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)
                ? ConfigurationSerialization.deserializeObject(plain) : plain;
    }

    /** Sections (their values, defaults included when copyDefaults is on) and serializable objects as plain maps. */
    private static Object toYaml(Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (value instanceof ConfigurationSection) {
            ((ConfigurationSection) value).getValues(false).forEach((k, v) -> out.put(k, toYaml(v)));
        } else if (value instanceof ConfigurationSerializable) {
            // Bukkit writes the class's registered alias where one exists; this stub always writes
            // the full class name.
            out.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, value.getClass().getName());
            ((ConfigurationSerializable) value).serialize().forEach((k, v) -> out.put(k, toYaml(v)));
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> out.put(String.valueOf(k), toYaml(v)));
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(o -> list.add(toYaml(o)));
            return list;
        } else {
            return value;
        }
        return out;
    }
}
