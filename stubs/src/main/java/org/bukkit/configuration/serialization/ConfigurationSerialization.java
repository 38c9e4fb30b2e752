// Stand-in for the Bukkit API (org.bukkit.configuration.serialization.ConfigurationSerialization); see README.
package org.bukkit.configuration.serialization;

import java.lang.reflect.Method;
import java.util.Map;

/** Objects are written under their class name ("==" key) and rebuilt by its static deserialize(Map). */
public class ConfigurationSerialization {

    public static final String SERIALIZED_TYPE_KEY = "==";

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        try {
            Class<?> clazz = Class.forName(String.valueOf(alias), true, ConfigurationSerialization.class.getClassLoader());
            Method method = clazz.asSubclass(ConfigurationSerializable.class).getMethod("deserialize", Map.class);
            return (ConfigurationSerializable) method.invoke(null, args);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("Could not deserialize " + alias, e);
        }
    }
}
