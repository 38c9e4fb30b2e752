/*
 * Builds a four-row profile menu for one OfflinePlayer, shown to the admin viewing it. It has a
 * player head with the data stored in DataStorage, a chest listing up to five tracked item IDs, a
 * book that opens TransactionHistoryGUI, and a back arrow to AdminDashboard. A scan button is
 * added only while the target is online. createGui replaces the gui field each time it runs; the
 * scan handler uses this to redraw after a scan, and open shows the current instance.
 */
package IC.itemCheck.gui;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.core.ItemFingerprint;
import IC.itemCheck.gui.framework.ChestGui;
import IC.itemCheck.gui.framework.GuiItem;
import IC.itemCheck.gui.framework.StaticPane;
import IC.itemCheck.storage.DataStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One player's profile: stored data, tracked items, a link to the transaction history, a scan
 * button while the player is online, and back to the dashboard.
 */
public class PlayerProfileGUI {

    private final ItemCheck plugin;
    private final Player viewer;
    private final OfflinePlayer target;
    private ChestGui gui;

    public PlayerProfileGUI(ItemCheck plugin, Player viewer, OfflinePlayer target) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.target = target;
        createGui();
    }

    private void createGui() {
        gui = new ChestGui(4, "§4§lPlayer Profile §c§l- §f" + target.getName());
        gui.setOnGlobalClick(event -> event.setCancelled(true));

        StaticPane background = new StaticPane(0, 0, 9, 4);
        ItemStack darkGlass = createItem(Material.BLACK_STAINED_GLASS_PANE, "§c", List.of());
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 4; y++) {
                background.addItem(new GuiItem(darkGlass), x, y);
            }
        }
        gui.addPane(background);

        StaticPane contentPane = new StaticPane(0, 0, 9, 4);
        contentPane.addItem(new GuiItem(createDataItem()), 1, 1);
        contentPane.addItem(new GuiItem(createTrackedItemsItem()), 3, 1);
        contentPane.addItem(createHistoryItem(), 5, 1);
        // Whether the target is online is checked when the menu is built; if not, the scan cell of
        // the content pane stays empty.
        if (target.getPlayer() != null) {
            contentPane.addItem(createScanItem(), 7, 1);
        }
        contentPane.addItem(createBackItem(), 0, 3);
        gui.addPane(contentPane);
    }

    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack createDataItem() {
        DataStorage.PlayerData data = plugin.getDataStorage().getPlayerData(target.getUniqueId());
        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fStatus: " + (target.getPlayer() != null ? "§aOnline" : "§cOffline"));
        // SimpleDateFormat uses the server's default time zone, so the last-seen time shows in
        // server-local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        lore.add("§fName: §c" + data.getPlayerName());
        // A stored last-seen time of 0 or less counts as never seen.
        lore.add("§fLast Seen: §c" + (data.getLastSeen() > 0 ? sdf.format(new Date(data.getLastSeen())) : "Never"));
        lore.add("§fFlags: §c" + data.getFlagCount());
        if (data.isInGracePeriod()) {
            // Remaining grace is shown in whole seconds and floored at 0 if the end has just
            // passed. For example, 90500 ms left shows as 90s.
            long left = (data.getGraceEndTime() - System.currentTimeMillis()) / 1000;
            lore.add("§fGrace Period: §a" + Math.max(0, left) + "s left");
        } else {
            lore.add("§fGrace Period: §cNone");
        }
        return createItem(Material.PLAYER_HEAD, "§c§l" + target.getName(), lore);
    }

    private ItemStack createTrackedItemsItem() {
        Set<String> ids = plugin.getItemTracker().getPlayerItems(target.getUniqueId());
        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fTracked Items: §c" + ids.size());
        int shown = 0;
        // The list stops after five entries. With 12 IDs it shows five, then "...and 7 more", in
        // whatever order the set iterates.
        for (String id : ids) {
            if (shown == 5) {
                lore.add("§7...and " + (ids.size() - shown) + " more");
                break;
            }
            ItemFingerprint fingerprint = plugin.getItemTracker().getFingerprint(id);
            // Ids whose fingerprint has expired are listed by id only.
            String material = fingerprint != null ? fingerprint.getMaterial() : "?";
            // Only the first eight characters of each ID are shown; shorter IDs are shown whole.
            lore.add("  §c▸ §f" + material + " §7(" + id.substring(0, Math.min(8, id.length())) + ")");
            shown++;
        }
        return createItem(Material.CHEST, "§c§lTracked Items", lore);
    }

    private GuiItem createHistoryItem() {
        ItemStack item = createItem(Material.BOOK, "§c§lTransaction History",
                List.of("§7", "§fPickups, drops, trades,", "§fcrafts and more", "§7", "§c▸ §fClick to view"));
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            new TransactionHistoryGUI(plugin, viewer, target).open();
        });
    }

    private GuiItem createScanItem() {
        ItemStack item = createItem(Material.SPYGLASS, "§c§lScan Inventory",
                List.of("§7", "§fCheck this player's", "§finventory for duplicates", "§7", "§c▸ §fClick to scan"));
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Checked again at click time, because the menu can stay open after the player leaves.
            Player online = target.getPlayer();
            if (online == null) {
                viewer.sendMessage("§c§lItemCheck §f§l→ §c" + target.getName() + " is no longer online");
                return;
            }
            // scanPlayerInventory returns the number of suspicious items, which is reported to the
            // viewer.
            int count = plugin.scanPlayerInventory(online);
            viewer.sendMessage("§c§lItemCheck §f§l→ §fScanned §c" + online.getName() + "§f: §c" + count + " §fsuspicious item(s) found");
            // Rebuilt so the tracked items show what the scan registered.
            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createBackItem() {
        ItemStack item = createItem(Material.ARROW, "§c§l← Back", List.of("§7", "§fReturn to dashboard"));
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // A new dashboard is built on each click, so its statistics are current when it opens.
            new AdminDashboard(plugin, viewer).open();
        });
    }

    public void open() {
        gui.show(viewer);
    }
}
