/*
 * Sends alert messages as JSON to a Discord webhook whose URL is taken from discord.webhook-url.
 * sendAlert formats the player name, reason and confidence, escapes the text with escape so it
 * fits inside a JSON string, and posts it from an asynchronous Bukkit task. When the URL is empty
 * or missing, sendAlert returns without sending anything.
 */
package IC.itemCheck.notifications;

import IC.itemCheck.ItemCheck;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;

/**
 * Posts alerts to a Discord webhook. The URL is read from the config when built; the plugin
 * builds a new instance on reload.
 */
public class DiscordWebhook {

    private final ItemCheck plugin;
    private final String webhookUrl;

    public DiscordWebhook(ItemCheck plugin) {
        this.plugin = plugin;
        this.webhookUrl = plugin.getConfig().getString("discord.webhook-url", "");
    }

    /**
     * Sends the alert on an async task, so the main thread never waits for Discord.
     */
    public void sendAlert(String playerName, String reason, double confidence) {
        if (webhookUrl == null || webhookUrl.isEmpty()) {
            return;
        }

        // Confidence is shown as a rounded percentage; for example, 0.836 becomes 84%.
        String content = "**ItemCheck alert**\nPlayer: " + playerName + "\nReason: " + reason +
                "\nConfidence: " + Math.round(confidence * 100) + "%";
        // The text is escaped before it is placed between the quotes, so quotes or line breaks in
        // a reason cannot end the JSON string early.
        String json = "{\"content\": \"" + escape(content) + "\"}";

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(webhookUrl).openConnection();
                connection.setRequestMethod("POST");
                // Five-second connect and read timeouts limit how long the async task can wait on
                // Discord.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("User-Agent", "ItemCheck");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code completes the request and waits for the answer. Any
                // status from 200 to 299 counts as success.
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code < 200 || code >= 300) {
                    plugin.getLogger().warning("Discord webhook answered HTTP " + code);
                } else if (plugin.isDebugMode()) {
                    plugin.getLogger().info("[Debug] Discord alert sent for " + playerName);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Discord webhook failed: " + e.getMessage());
            }
        });
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
