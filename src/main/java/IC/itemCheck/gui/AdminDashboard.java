/*
 * Builds the three-row admin dashboard. A background pane fills every cell with black glass, and a
 * content pane on top holds buttons for detection settings, player search and a scan of all online
 * players, plus a statistics clock. Button handlers open DetectionSettingsGUI, put
 * ChatInputListener into player search mode, or start the batch scanner. ChestGui calls the
 * refresh action to rebuild only the statistics item, so uptime and counts change while the menu
 * is open. open then shows the finished GUI to the viewer.
 */
package IC.itemCheck.gui;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.gui.framework.ChestGui;
import IC.itemCheck.gui.framework.GuiItem;
import IC.itemCheck.gui.framework.StaticPane;
import IC.itemCheck.listeners.ChatInputListener;
import IC.itemCheck.utils.InventoryStatistics;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Main menu opened by /antidupe gui: links to the settings, player search and a full scan, plus
 * an item with uptime and statistics that refreshes every second while the menu is open.
 */
public class AdminDashboard {

    /**
     * Chest slot of the statistics item: row 1 times 9 columns, plus column 7. This matches its
     * place at (7, 1) in the content pane and must change if that place changes.
     */
    private static final int STATS_SLOT = 9 + 7;

    private final ItemCheck plugin;
    private final Player viewer;
    private final ChestGui gui;

    public AdminDashboard(ItemCheck plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;

        gui = new ChestGui(3, "§4§lItemCheck §c§lAdmin Dashboard");
        // Cancelling each click stops the viewer from taking or moving the dashboard's items.
        gui.setOnGlobalClick(event -> event.setCancelled(true));

        StaticPane background = new StaticPane(0, 0, 9, 3);
        // One glass stack is shared by all 27 background cells. Its name "§c" is only a colour
        // code, so the panes show no visible name.
        ItemStack darkGlass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = darkGlass.getItemMeta();
        meta.setDisplayName("§c");
        darkGlass.setItemMeta(meta);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 3; y++) {
                background.addItem(new GuiItem(darkGlass), x, y);
            }
        }
        gui.addPane(background);

        StaticPane contentPane = new StaticPane(0, 0, 9, 3);
        // Buttons sit in columns 1, 3, 5 and 7 of the middle row, with a glass gap between them.
        contentPane.addItem(createSettingsItem(), 1, 1);
        contentPane.addItem(createSearchItem(), 3, 1);
        contentPane.addItem(createScanAllItem(), 5, 1);
        contentPane.addItem(new GuiItem(createStatsItem()), 7, 1);
        gui.addPane(contentPane);

        // Only the stats item changes over time; its slot has no handler to keep.
        gui.setRefreshAction(() -> gui.setItem(STATS_SLOT, createStatsItem(), null));
    }

    private ItemStack button(Material material, String name, List<String> lore, boolean glint) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        if (glint) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
        return item;
    }

    private GuiItem createSettingsItem() {
        ItemStack item = button(Material.COMPARATOR, "§c§lDetection Settings",
                List.of("§7", "§fSensitivity, velocity, clusters,", "§falerts, weights and more", "§7", "§c▸ §fClick to open"), true);
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            new DetectionSettingsGUI(plugin, viewer).open();
        });
    }

    private GuiItem createSearchItem() {
        ItemStack item = button(Material.COMPASS, "§c§lPlayer Search",
                List.of("§7", "§fOpen a player's profile:", "§fdata, tracked items, history", "§7", "§c▸ §fClick, then type a name in chat"), false);
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // The inventory is closed so the viewer can type the name in chat.
            viewer.closeInventory();
            // ChatInputListener takes the next chat line as the name and opens the profile.
            plugin.getChatInputListener().setSearchMode(viewer, ChatInputListener.SearchMode.PLAYER_SEARCH);
            viewer.sendMessage("§c§lItemCheck §f§l→ §fType the player's name in chat");
        });
    }

    private GuiItem createScanAllItem() {
        ItemStack item = button(Material.SPYGLASS, "§c§lScan All Players",
                List.of("§7", "§fScan every online player's", "§finventory for duplicates", "§7", "§c▸ §fClick to scan"), false);
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // The scanner reports its totals to the viewer in chat.
            plugin.getBatchScanner().scanAllPlayers(viewer);
        });
    }

    private ItemStack createStatsItem() {
        // Uptime is counted in whole seconds and split into hours, minutes within the hour and
        // seconds within the minute. For example, 3725 s shows as 1h 2m 5s.
        long uptime = (System.currentTimeMillis() - plugin.getStartTime()) / 1000;
        // The statistics are recalculated on every call, so each refresh runs a fresh count.
        InventoryStatistics.Stats stats = plugin.getInventoryStats().calculate();
        return button(Material.CLOCK, "§c§lServer Statistics", List.of(
                "§7",
                "§fUptime: §c" + (uptime / 3600) + "h " + (uptime / 60 % 60) + "m " + (uptime % 60) + "s",
                "§fOnline Players: §c" + stats.players,
                "§fTotal Items: §c" + stats.totalItems,
                "§fValuable Items: §c" + stats.valuableItems,
                "§fRegistered Items: §c" + plugin.getItemRegistry().getTotalRegisteredItems(),
                "§fDebug Mode: " + (plugin.isDebugMode() ? "§aEnabled" : "§cDisabled")), false);
    }

    public void open() {
        gui.show(viewer);
    }
}
