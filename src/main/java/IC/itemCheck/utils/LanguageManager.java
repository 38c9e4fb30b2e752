package IC.itemCheck.utils;

import IC.itemCheck.ItemCheck;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Messages from messages.yml in the data folder. The bundled file is copied there on first run
 * and also serves as defaults for keys missing from the copy.
 */
public class LanguageManager {

    private final ItemCheck plugin;
    private YamlConfiguration messages;

    public LanguageManager(ItemCheck plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);

        InputStream bundled = plugin.getResource("messages.yml");
        if (bundled != null) {
            try (Reader reader = new InputStreamReader(bundled, StandardCharsets.UTF_8)) {
                messages.setDefaults(YamlConfiguration.loadConfiguration(reader));
            } catch (IOException e) {
                plugin.getLogger().warning("Could not read bundled messages.yml: " + e.getMessage());
            }
        }
    }

    /**
     * The message at key with `{prefix}` and each `{name}` of the (name, value) pairs replaced and
     * `&` colour codes translated. An unknown key returns the key itself.
     */
    public String getMessage(String key, String... placeholderPairs) {
        String message = messages.getString(key);
        if (message == null) {
            return key;
        }
        // Colours are translated before the values go in, so a value's '&' stays as typed.
        message = ChatColor.translateAlternateColorCodes('&',
                message.replace("{prefix}", messages.getString("prefix")));
        for (int i = 0; i + 1 < placeholderPairs.length; i += 2) {
            message = message.replace("{" + placeholderPairs[i] + "}", placeholderPairs[i + 1]);
        }
        return message;
    }
}
