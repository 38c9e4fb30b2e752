package IC.itemCheck.utils;

import IC.itemCheck.ItemCheck;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bukkit.Bukkit;

/**
 * Asks a URL (config update-checker.url, by default the SpigotMC version address of the
 * resource) for the latest version, off the main thread.
 */
public class UpdateChecker {

    private final ItemCheck plugin;
    private final int resourceId;

    public UpdateChecker(ItemCheck plugin, int resourceId) {
        this.plugin = plugin;
        this.resourceId = resourceId;
    }

    /**
     * The consumer runs on the async thread; callers move to the main thread themselves. On a
     * failure a warning is logged and the consumer is not called.
     */
    public void checkForUpdates(Consumer<String> consumer) {
        String configured = plugin.getConfig().getString("update-checker.url", "");
        String url = configured == null || configured.isEmpty()
                ? "https://api.spigotmc.org/legacy/update.php?resource=" + resourceId : configured;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                int code = connection.getResponseCode();
                if (code != 200) {
                    plugin.getLogger().warning("Update check failed: HTTP " + code);
                    return;
                }
                String line;
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    line = reader.readLine();
                }
                if (line == null || line.trim().isEmpty()) {
                    plugin.getLogger().warning("Update check failed: empty answer");
                    return;
                }
                consumer.accept(line.trim());
            } catch (Exception e) {
                plugin.getLogger().warning("Update check failed: " + e.getMessage());
            }
        });
    }

    /**
     * Compares part by part as numbers; missing parts count as 0 and anything after a part's
     * leading digits (such as "-SNAPSHOT") is ignored.
     */
    public boolean isUpdateAvailable(String current, String latest) {
        if (current == null || latest == null) {
            return false;
        }
        String[] a = current.trim().split("\\.");
        String[] b = latest.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? leadingNumber(a[i]) : 0;
            long y = i < b.length ? leadingNumber(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static long leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }

    public void checkAndNotify() {
        String current = plugin.getDescription().getVersion();
        checkForUpdates(latest -> {
            if (isUpdateAvailable(current, latest)) {
                plugin.getLogger().info("A new version is available: " + latest + " (current: " + current + ")");
            } else if (plugin.isDebugMode()) {
                plugin.getLogger().info("[Debug] Plugin is up to date (" + current + ")");
            }
        });
    }
}
