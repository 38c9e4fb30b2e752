/*
 * Walks every online player's inventory contents once and sums item amounts three ways: in total,
 * per material name, and for materials the item tracker reports as valuable. It returns the sums
 * in a Stats value. The per-material map is a TreeMap, so materials come out sorted by name.
 */
package IC.itemCheck.utils;

import IC.itemCheck.ItemCheck;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Counts the items in online players' inventories for the stats command. Counts are item
 * amounts, not stacks.
 */
public class InventoryStatistics {

    private final ItemCheck plugin;

    public InventoryStatistics(ItemCheck plugin) {
        this.plugin = plugin;
    }

    public Stats calculate() {
        int players = 0;
        int totalItems = 0;
        int valuableItems = 0;
        Map<String, Integer> byMaterial = new TreeMap<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Every online player is counted, including those with empty inventories.
            players++;
            for (ItemStack item : player.getInventory().getContents()) {
                // Empty slots come back as null or as air; both are skipped, so they add nothing
                // to any count.
                if (item == null || item.getType().isAir()) {
                    continue;
                }
                String material = item.getType().name();
                totalItems += item.getAmount();
                // Adds the stack's amount to the running total for its material; for example,
                // stacks of 64 and 10 STONE give 74.
                byMaterial.merge(material, item.getAmount(), Integer::sum);
                if (plugin.getItemTracker().isValuableItem(material)) {
                    valuableItems += item.getAmount();
                }
            }
        }

        // byMaterial is handed over without copying, and Stats exposes it as a public field.
        return new Stats(players, totalItems, valuableItems, byMaterial);
    }

    public static class Stats {
        public final int players;
        public final int totalItems;
        public final int valuableItems;
        public final Map<String, Integer> byMaterial;

        public Stats(int players, int totalItems, int valuableItems, Map<String, Integer> byMaterial) {
            this.players = players;
            this.totalItems = totalItems;
            this.valuableItems = valuableItems;
            this.byMaterial = byMaterial;
        }
    }
}
