/*
 * Builds a six-row chest menu that lists one player's logged transactions with type filters,
 * paging, an export button and a way back to the player's profile. createGui rebuilds the whole
 * menu from the logger's current data each time it runs. Filter and page clicks change
 * currentFilter or currentPage, call createGui again and re-show the new menu to the viewer. The
 * constructor builds the menu but does not display it; open() must be called to show it.
 */
package IC.itemCheck.gui;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.gui.framework.ChestGui;
import IC.itemCheck.gui.framework.GuiItem;
import IC.itemCheck.gui.framework.PaginatedPane;
import IC.itemCheck.gui.framework.StaticPane;
import IC.itemCheck.transaction.Transaction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TransactionHistoryGUI {

    private final ItemCheck plugin;
    private final Player viewer;
    /**
     * The player whose history is listed; the viewer is the one who sees the menu and receives
     * sounds and chat messages.
     */
    private final OfflinePlayer target;
    /**
     * Replaced with a new instance on every rebuild, so open() and the click handlers always show
     * the most recent one.
     */
    private ChestGui gui;
    /**
     * Zero-based index of the page shown in the transaction area; it is kept across rebuilds and
     * reset to 0 when the filter changes.
     */
    private int currentPage = 0;
    /**
     * Either "ALL" or the enum name of a transaction type; filterTransactions compares it against
     * Transaction.TransactionType.name().
     */
    private String currentFilter = "ALL";

    public TransactionHistoryGUI(ItemCheck plugin, Player viewer, OfflinePlayer target) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.target = target;
        createGui();
    }

    private void createGui() {
        gui = new ChestGui(6, "§4§lTransaction History §c§l- §f" + target.getName());
        // Cancels every click in the menu, so the viewer cannot take or move the display items;
        // buttons still run their own handlers.
        gui.setOnGlobalClick(event -> event.setCancelled(true));

        // Background
        StaticPane background = new StaticPane(0, 0, 9, 6);
        // Fills all 54 slots (9 by 6) with unnamed black glass, so slots that no other pane uses
        // are not empty.
        fillBackground(background);
        gui.addPane(background);

        // Transactions
        PaginatedPane paginatedPane = new PaginatedPane(0, 0, 9, 4);
        List<Transaction> transactions = plugin.getTransactionLogger().getPlayerTransactions(target.getUniqueId());

        List<Transaction> filteredTransactions = filterTransactions(transactions);

        if (filteredTransactions.isEmpty()) {
            // Places the barrier at column 4, row 2, near the middle of the transaction area, when
            // nothing matches the filter.
            StaticPane emptyPane = new StaticPane(4, 2, 1, 1);
            emptyPane.addItem(createEmptyItem(), 0, 0);
            gui.addPane(emptyPane);
        } else {
            populateTransactions(paginatedPane, filteredTransactions);
        }

        // Controls
        StaticPane controlPane = new StaticPane(0, 4, 9, 2);
        controlPane.addItem(createBackItem(), 0, 1);

        controlPane.addItem(createFilterItem("ALL"), 2, 0);
        controlPane.addItem(createFilterItem("TRADE"), 3, 0);
        controlPane.addItem(createFilterItem("CRAFT"), 4, 0);
        controlPane.addItem(createFilterItem("DROP"), 5, 0);
        controlPane.addItem(createFilterItem("PICKUP"), 6, 0);

        controlPane.addItem(createExportItem(), 8, 1);

        // Paging buttons appear only when the filtered list needs a second page; for example, 36
        // entries fit on one page and show no buttons, while 37 entries show them.
        if (filteredTransactions.size() > 36) {
            controlPane.addItem(createPreviousPageItem(), 3, 1);
            controlPane.addItem(createPageInfoItem(), 4, 1);
            controlPane.addItem(createNextPageItem(), 5, 1);
        }

        gui.addPane(controlPane);
        gui.addPane(paginatedPane);
    }

    private void fillBackground(StaticPane pane) {
        ItemStack blackGlass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = blackGlass.getItemMeta();
        meta.setDisplayName("§c");
        blackGlass.setItemMeta(meta);

        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 6; y++) {
                pane.addItem(new GuiItem(blackGlass), x, y);
            }
        }
    }

    /**
     * With "ALL", the logger's list is returned as it is, without a copy. The filter buttons cover
     * only TRADE, CRAFT, DROP and PICKUP, so other types appear only under "ALL".
     */
    private List<Transaction> filterTransactions(List<Transaction> transactions) {
        if (currentFilter.equals("ALL")) {
            return transactions;
        }

        List<Transaction> filtered = new ArrayList<>();
        for (Transaction txn : transactions) {
            // Matches by enum name, so the filter string must be spelled exactly as the constant.
            if (txn.getType().name().equals(currentFilter)) {
                filtered.add(txn);
            }
        }
        return filtered;
    }

    /**
     * Walks the list from its last element to its first, so items come out in reverse of the
     * logger's order. One formatter is shared by every item built in this call.
     */
    private void populateTransactions(PaginatedPane pane, List<Transaction> transactions) {
        List<GuiItem> items = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");

        for (int i = transactions.size() - 1; i >= 0; i--) { // Newest first
            Transaction txn = transactions.get(i);
            items.add(createTransactionItem(txn, sdf));
        }

        pane.populateWithGuiItems(items);
        // Restores the remembered page after a rebuild; without this, every filter or page change
        // would show page 0.
        pane.setPage(currentPage);
    }

    private GuiItem createTransactionItem(Transaction txn, SimpleDateFormat sdf) {
        Material material = getTransactionMaterial(txn.getType());
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§l" + formatTransactionType(txn.getType()));

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fTime: §c" + sdf.format(new Date(txn.getTimestamp())));
        lore.add("§fItem: §c" + txn.getItemStack().getType().name());
        lore.add("§fAmount: §c" + txn.getAmount());

        if (txn.getItemId() != null) {
            // Shows at most the first 8 characters of the id followed by "..."; a 5-character id
            // is shown whole, with "..." still appended.
            lore.add("§fItem ID: §c" + txn.getItemId().substring(0, Math.min(8, txn.getItemId().length())) + "...");
        }

        // A null source or destination is shown as "Unknown" rather than the text "null".
        lore.add("§fSource: §c" + (txn.getSource() != null ? txn.getSource() : "Unknown"));
        lore.add("§fDestination: §c" + (txn.getDestination() != null ? txn.getDestination() : "Unknown"));

        lore.add("§7");
        lore.add("§c▸ §fClick for details");

        meta.setLore(lore);
        item.setItemMeta(meta);

        // Clicking an entry sends its full transaction id to chat, since the lore shows only a
        // shortened item id.
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            viewer.sendMessage("§c§lItemCheck §f§l→ §fTransaction ID: §c" + txn.getTransactionId());
        });
    }

    /**
     * Types without a case here, or any added later, are shown as paper.
     */
    private Material getTransactionMaterial(Transaction.TransactionType type) {
        switch (type) {
            case PICKUP:
                return Material.GOLD_BLOCK;
            case DROP:
                return Material.REDSTONE_BLOCK;
            case CRAFT:
                return Material.CRAFTING_TABLE;
            case TRADE:
                return Material.EMERALD;
            case CHEST_DEPOSIT:
                return Material.CHEST;
            case CHEST_WITHDRAW:
                return Material.ENDER_CHEST;
            case HOPPER_TRANSFER:
                return Material.HOPPER;
            case INVENTORY_MOVE:
                return Material.CHEST_MINECART;
            case ANVIL_RENAME:
                return Material.ANVIL;
            case ENCHANT:
                return Material.ENCHANTING_TABLE;
            default:
                return Material.PAPER;
        }
    }

    private String formatTransactionType(Transaction.TransactionType type) {
        // Turns a constant name into readable text; for example, CHEST_DEPOSIT becomes "CHEST
        // DEPOSIT".
        return type.name().replace("_", " ");
    }

    private GuiItem createEmptyItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lNo Transactions");
        meta.setLore(List.of(
                "§7",
                "§fNo transactions recorded",
                "§ffor this player"
        ));
        item.setItemMeta(meta);
        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        });
    }

    private GuiItem createFilterItem(String filter) {
        Material material;
        switch (filter) {
            case "ALL":
                material = Material.NETHER_STAR;
                break;
            case "TRADE":
                material = Material.EMERALD;
                break;
            case "DROP":
                material = Material.REDSTONE_BLOCK;
                break;
            case "PICKUP":
                material = Material.GOLD_BLOCK;
                break;
            case "CRAFT":
                material = Material.CRAFTING_TABLE;
                break;
            default:
                material = Material.PAPER;
        }

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The active filter's name is green and gets a hidden enchantment glint; the others are
        // red.
        meta.setDisplayName((currentFilter.equals(filter) ? "§a§l" : "§c§l") + filter);
        meta.setLore(List.of(
                "§7",
                "§fFilter by: §c" + filter.toLowerCase(),
                "§7",
                "§c▸ §fClick to filter"
        ));

        if (currentFilter.equals(filter)) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            // The page is reset because an index from the previous filter could be past the last
            // page of the new list. For example, page 2 of 80 entries does not exist for a filter
            // that matches only 10.
            currentFilter = filter;
            currentPage = 0;
            viewer.sendMessage("§c§lItemCheck §f§l→ §fFiltered by: §c" + filter);
            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createPreviousPageItem() {
        ItemStack item = new ItemStack(Material.REDSTONE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§l← Previous Page");
        meta.setLore(List.of(
                "§7",
                "§fGo to previous page"
        ));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            // On the first page the click only plays a refusal sound and does not rebuild the
            // menu.
            if (currentPage > 0) {
                currentPage--;
                viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                createGui();
                gui.show(viewer);
            } else {
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            }
        });
    }

    private GuiItem createNextPageItem() {
        ItemStack item = new ItemStack(Material.EMERALD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lNext Page →");
        meta.setLore(List.of(
                "§7",
                "§fGo to next page"
        ));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            // Reads the log again when the button is clicked, so the page limit reflects entries
            // logged after the menu was built.
            List<Transaction> transactions = plugin.getTransactionLogger().getPlayerTransactions(target.getUniqueId());
            // The last zero-based page is (size - 1) / 36; for example, 80 entries give 79 / 36 =
            // 2, so pages 0 to 2 exist.
            int maxPage = (filterTransactions(transactions).size() - 1) / 36;
            if (currentPage < maxPage) {
                currentPage++;
                viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                createGui();
                gui.show(viewer);
            } else {
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
            }
        });
    }

    private GuiItem createPageInfoItem() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        List<Transaction> transactions = plugin.getTransactionLogger().getPlayerTransactions(target.getUniqueId());
        // Computed once when the menu is built, so the label is current only as of the last
        // rebuild. Math.max keeps an empty list at 1 page, because (0 - 1) / 36 is 0 in Java.
        int maxPage = Math.max(0, (filterTransactions(transactions).size() - 1) / 36);
        meta.setDisplayName("§c§lPage " + (currentPage + 1) + " of " + (maxPage + 1));
        meta.setLore(List.of(
                "§7",
                "§fTotal Transactions: §c" + transactions.size()
        ));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
        });
    }

    private GuiItem createBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§l← Back");
        meta.setLore(List.of(
                "§7",
                "§fReturn to player profile"
        ));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            // Opens a separate profile menu for the same viewer and target, without reusing any of
            // this menu's state.
            new PlayerProfileGUI(plugin, viewer, target).open();
        });
    }

    private GuiItem createExportItem() {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lExport History");
        meta.setLore(List.of(
                "§7",
                "§fExport to file",
                "§7",
                "§c▸ §fClick to export"
        ));
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            // The sound plays before the write, so it plays even when the export then fails. An
            // IOException is reported to the viewer in chat instead of being thrown from the click
            // handler.
            try {
                File file = exportHistory();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fTransaction history exported to §c" + file.getName());
            } catch (IOException e) {
                viewer.sendMessage("§c§lItemCheck §f§l→ §cExport failed: " + e.getMessage());
            }
        });
    }

    /**
     * Writes the transactions listed under the current filter, newest first and one per line, to
     * a file in the plugin's data folder.
     */
    private File exportHistory() throws IOException {
        List<Transaction> transactions = filterTransactions(plugin.getTransactionLogger().getPlayerTransactions(target.getUniqueId()));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> lines = new ArrayList<>();
        for (int i = transactions.size() - 1; i >= 0; i--) {
            Transaction txn = transactions.get(i);
            // String concatenation writes a null item id, source or destination as the word
            // "null".
            lines.add(sdf.format(new Date(txn.getTimestamp())) + " " + txn.getType() + " " + txn.getItemStack().getType().name()
                    + " x" + txn.getAmount() + " id=" + txn.getItemId() + " " + txn.getSource() + " -> " + txn.getDestination()
                    + " txn=" + txn.getTransactionId());
        }
        // The target's name and the current time in milliseconds are part of the file name, so
        // exports made at different milliseconds go to different files instead of overwriting each
        // other.
        File file = new File(plugin.getDataFolder(), "history-" + target.getName() + "-" + System.currentTimeMillis() + ".txt");
        // Creates the data folder if it is missing, because Files.write does not create parent
        // directories.
        plugin.getDataFolder().mkdirs();
        // With no options given, Files.write creates the file or truncates an existing one and
        // writes the lines as UTF-8.
        Files.write(file.toPath(), lines);
        return file;
    }


    /**
     * Shows the menu built by the constructor or by the latest rebuild.
     */
    public void open() {
        gui.show(viewer);
    }

}
