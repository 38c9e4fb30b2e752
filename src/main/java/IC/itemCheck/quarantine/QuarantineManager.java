/*
 * Decides whether a detection result is confident enough to quarantine automatically, and removes
 * a flagged stack from a player's inventory while appending a record of it to quarantine.yml. Both
 * shouldAutoQuarantine and quarantineItem score the result through the plugin's detection weights,
 * so the recorded confidence is the same one compared with the threshold as long as the weights do
 * not change between the calls. Each quarantine reloads the YAML file, adds an entry under a
 * random key and saves the whole file. It then tells the player and, in debug mode, logs the
 * details.
 */
package IC.itemCheck.quarantine;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.detection.DetectionResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Takes flagged items out of players' inventories and keeps a record of each one, the item
 * included, in quarantine.yml in the data folder so it can be restored by hand.
 */
public class QuarantineManager {

    private final ItemCheck plugin;
    /**
     * Resolved once here; the file need not exist until the first record is saved, as a missing
     * file loads as an empty document.
     */
    private final File file;

    public QuarantineManager(ItemCheck plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "quarantine.yml");
    }

    public boolean shouldAutoQuarantine(DetectionResult result) {
        if (!plugin.getConfig().getBoolean("quarantine.auto-quarantine", true)) {
            return false;
        }
        // With the defaults, auto-quarantine is on and a confidence of 0.8 or more qualifies,
        // while 0.79 does not.
        double threshold = plugin.getConfig().getDouble("quarantine.confidence-threshold", 0.8);
        return plugin.getDetectionWeights().calculateConfidence(result) >= threshold;
    }

    public void quarantineItem(Player player, ItemStack item, DetectionResult result) {
        // The stack is found by identity first, then by equality, so only that one slot is cleared.
        PlayerInventory inventory = player.getInventory();
        ItemStack[] contents = inventory.getContents();
        // -1 means not found. The equality loop runs only if no identical object was found, so an
        // exact identity match anywhere wins over an equal stack in an earlier slot.
        int slot = -1;
        for (int i = 0; i < contents.length && slot < 0; i++) {
            if (contents[i] == item) {
                slot = i;
            }
        }
        for (int i = 0; i < contents.length && slot < 0; i++) {
            if (item.equals(contents[i])) {
                slot = i;
            }
        }
        // If the stack is no longer in the inventory, nothing is removed, recorded or messaged.
        if (slot < 0) {
            return;
        }
        inventory.setItem(slot, null);

        double confidence = plugin.getDetectionWeights().calculateConfidence(result);
        List<String> flags = new ArrayList<>();
        for (DetectionResult.Flag flag : result.getFlags()) {
            flags.add(flag.name());
        }

        YamlConfiguration records = YamlConfiguration.loadConfiguration(file);
        // Each record gets a random key, so repeated quarantines of identical items from the same
        // player do not overwrite each other.
        String path = "quarantine." + UUID.randomUUID();
        records.set(path + ".player", player.getName());
        records.set(path + ".uuid", player.getUniqueId().toString());
        records.set(path + ".time", System.currentTimeMillis());
        records.set(path + ".material", item.getType().name());
        records.set(path + ".amount", item.getAmount());
        records.set(path + ".item-id", plugin.getItemIDManager().getItemId(item));
        records.set(path + ".flags", flags);
        records.set(path + ".confidence", confidence);
        // The full stack is serialized so staff can restore it; the slot is already empty by now,
        // so a failed save below leaves only the logged warning.
        records.set(path + ".item", item);
        try {
            records.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save quarantine record: " + e.getMessage());
        }

        player.sendMessage("§c[AntiDupe] Your " + item.getType().name() + " x" + item.getAmount() +
                " was quarantined as suspicious. Contact staff if this is a mistake.");

        if (plugin.isDebugMode()) {
            plugin.getLogger().info("[Debug] Quarantined " + item.getType() + " x" + item.getAmount() +
                    " from " + player.getName() + " (confidence " + String.format("%.2f", confidence) + ", flags " + flags + ")");
        }
    }
}
