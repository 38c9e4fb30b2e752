/*
 * Clicks through the admin menus as an op player and checks titles, lore text, config.yml on disk,
 * sounds and chat messages; a last test checks pane geometry directly. Every click goes through
 * host.click with PICKUP_ALL and a chosen ClickType on a top-inventory slot, so each step acts on
 * whatever menu the previous click opened. Saved values are re-read from the file, so the tests
 * prove a button both changed the setting and wrote it out. The helpers read the shared alice
 * field, which admin sets, so admin must run first in each test that uses them.
 */
package IC.itemCheck;

import static IC.itemCheck.detection.DetectionResult.Flag.*;
import static org.bukkit.Material.BLACK_STAINED_GLASS_PANE;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import IC.itemCheck.detection.DetectionResult;
import IC.itemCheck.gui.DetectionSettingsGUI;
import IC.itemCheck.gui.PlayerProfileGUI;
import IC.itemCheck.gui.TransactionHistoryGUI;
import IC.itemCheck.gui.framework.GuiItem;
import IC.itemCheck.gui.framework.PaginatedPane;
import IC.itemCheck.gui.framework.StaticPane;
import IC.itemCheck.transaction.Transaction.TransactionType;

import java.io.File;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import stubhost.StubPlayer;

class MenuTest extends PluginTestBase {

    /**
     * Set by admin; null until then, so the helpers fail if admin was not called.
     */
    StubPlayer alice;

    void admin() throws Exception {
        start();
        alice = host.addPlayer("Alice");
        alice.setOp(true);
    }

    void click(int slot, ClickType type) {
        host.click(alice, slot, type, InventoryAction.PICKUP_ALL);
    }

    ItemStack at(int slot) {
        // Reads from the view open right now, which changes as clicks open other menus.
        return alice.getOpenInventory().getTopInventory().getItem(slot);
    }

    String lore(int slot) {
        // Joining with "|" and adding one at the end lets a test match a whole last line, e.g.
        // "Total Items: §c5|" cannot match a count of 50.
        return String.join("|", at(slot).getItemMeta().getLore()) + "|";
    }

    String title() {
        return alice.getOpenInventory().getTitle();
    }

    static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }

    YamlConfiguration saved() {
        // Loads config.yml fresh from disk each call, so only values the plugin saved are seen.
        return YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
    }

    @Test
    void dashboardButtons() throws Exception {
        admin();
        StubPlayer bob = host.addPlayer("Bob");
        host.dispatchCommand(alice, "antidupe gui");
        // Slot 16 is the stats item; a fresh start shows zero uptime and zero items.
        assertTrue(lore(16).contains("Uptime: §c0h 0m") && lore(16).contains("Total Items: §c0|"));
        bob.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
        // Twenty ticks let the open dashboard refresh, and Bob's 5 diamonds must then be counted.
        host.tick(20);
        assertTrue(lore(16).contains("Total Items: §c5|"));

        // Slot 14 scans both online players, announced at once and finished after one tick.
        click(14, LEFT);
        assertTrue(last(alice.getMessages()).contains("Scanning §c2 §fplayers"));
        host.tick(1);
        assertTrue(last(alice.getMessages()).contains("Scan complete: §c2 "));

        click(12, LEFT);
        // Slot 12 closes the menu, leaving the player's own CRAFTING view, and waits for a name in
        // chat.
        assertEquals(InventoryType.CRAFTING, alice.getOpenInventory().getType());
        // The typed name is cancelled so it is not broadcast; the profile opens one tick later.
        assertTrue(host.chat(alice, "Bob").isCancelled());
        host.tick(1);
        assertTrue(title().contains("Player Profile") && title().endsWith("Bob"));
        // Slot 27 in the profile leads back so slot 12 can start a second search, this time for an
        // unknown name.
        click(27, LEFT);
        click(12, LEFT);
        host.chat(alice, "Nobody");
        host.tick(1);
        assertTrue(last(alice.getMessages()).contains("Player not found: Nobody"));

        host.dispatchCommand(alice, "antidupe gui");
        click(10, LEFT);
        assertTrue(title().contains("Detection Settings"));
    }

    @Test
    void settingsButtonsSaveAndReopenWithTheNewValue() throws Exception {
        admin();
        new DetectionSettingsGUI(plugin, alice).open();
        // Each row is slot, click (L, R or S for shift), config key, expected saved value and a
        // lore fragment; rows run in order, so each expectation holds after all earlier clicks.
        String[] table = {
                "10 L detection.sensitivity HIGH Current: §cHIGH|",
                "12 L velocity.enabled false Status: §cDisabled",
                "12 R velocity.time-window-ms 10000 Window: §c10 ",
                "14 L cluster.enabled false Status: §cDisabled",
                "14 R cluster.threshold 7 Threshold: §c7 ",
                "16 L grace-period.join 40000 Join Grace: §c40 ",
                "16 R grace-period.teleport 15000 Teleport Grace: §c15 ",
                "16 S grace-period.world-change 20000 World Change: §c20 ",
                "28 L punishment.mode instant Mode: §cInstant",
                "28 R punishment.auto-ban true Auto-ban: §aEnabled",
                "30 L whitelist.bypass-permissions false Bypass Permissions: §cDisabled",
                "30 R whitelist.ops-exempt false Ops Exempt: §cDisabled",
                "32 L alerts.admin-alerts false Admin Alerts: §cDisabled",
                "32 R alerts.sound-effects false Sound Effects: §cDisabled",
                "32 S alerts.discord-webhook true Discord Webhook: §aEnabled",
                "34 L debug-mode true Status: §aEnabled"};
        for (String row : table) {
            // A limit of 5 keeps spaces inside the lore fragment, e.g. "12 R
            // velocity.time-window-ms 10000 Window: §c10 " gives slot 12, RIGHT, the key, "10000"
            // and "Window: §c10 ".
            String[] c = row.split(" ", 5);
            int slot = Integer.parseInt(c[0]);
            click(slot, c[1].equals("L") ? LEFT : c[1].equals("R") ? RIGHT : SHIFT_LEFT);
            // String.valueOf lets booleans and numbers from YAML compare with the text in the row.
            assertEquals(c[3], String.valueOf(saved().get(c[2])), row);
            assertTrue(lore(slot).contains(c[4]), row);
        }
        // Slot 42 switches particle effects off on the manager itself, outside the config table.
        click(42, LEFT);
        assertFalse(plugin.getParticleEffectsManager().isEnabled());
        assertTrue(lore(42).contains("Status: §cDisabled"));

        click(53, LEFT);
        assertEquals("HIGH", saved().get("detection.sensitivity"));
        // Shift-clicking slot 53 puts values back to their defaults, MEDIUM sensitivity and a 5000
        // ms window, while a plain left click left HIGH in place.
        click(53, SHIFT_LEFT);
        assertEquals("MEDIUM", saved().get("detection.sensitivity"));
        assertEquals(5000, saved().get("velocity.time-window-ms"));
        assertTrue(lore(10).contains("Current: §cMEDIUM|"));

        // The file is changed behind the menu; slot 49 reloads it into the open menu, and slot 52
        // then saves it.
        writeConfig("cluster:\n  threshold: 9");
        click(49, LEFT);
        assertTrue(lore(14).contains("Threshold: §c9 "));
        click(52, LEFT);
        assertEquals(9, saved().get("cluster.threshold"));
        assertTrue(last(alice.getMessages()).contains("saved successfully"));
        // Slot 45 returns to the dashboard.
        click(45, LEFT);
        assertTrue(title().contains("Admin Dashboard"));
    }

    @Test
    void weightsMenuRaisesLowersSavesAndChangesConfidence() throws Exception {
        admin();
        new DetectionSettingsGUI(plugin, alice).open();
        // Slot 38 opens the weights menu; slot 13 holds the velocity weight, raised here to 0.60.
        click(38, LEFT);
        click(13, LEFT);
        click(15, RIGHT);
        click(11, LEFT);
        click(11, LEFT);
        assertEquals(0.6, saved().getDouble("detection-weights.velocity"));
        assertEquals(0.3, saved().getDouble("detection-weights.cluster"));
        assertEquals(1.0, saved().getDouble("detection-weights.duplicate"));
        assertTrue(lore(13).contains("Current: §c0.60|"));
        DetectionResult result = new DetectionResult();
        result.addFlag(VELOCITY);
        result.addFlag(CLUSTER);
        // Confidence adds the weights of the set flags: 0.6 + 0.3 = 0.9, with a tolerance because
        // that sum is not exact in doubles.
        assertEquals(0.9, plugin.getDetectionWeights().calculateConfidence(result), 1e-9);
        result.addFlag(DUPLICATE);
        // Adding DUPLICATE at 1.0 would give 1.9, yet the result is 1.0, so confidence is capped
        // at 1.0.
        assertEquals(1.0, plugin.getDetectionWeights().calculateConfidence(result));
        click(18, LEFT);
        assertTrue(title().contains("Detection Settings"));
    }

    @Test
    void profileShowsDataScansAndOpensHistory() throws Exception {
        admin();
        StubPlayer bob = host.addPlayer("Bob");
        bob.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
        new PlayerProfileGUI(plugin, alice, bob).open();
        // Slot 10 shows Bob online with a running join grace in whole seconds.
        assertTrue(lore(10).matches(".*Online.*Name: §cBob.*Grace Period: §a\\d+s left.*"), lore(10));
        assertTrue(lore(12).contains("Tracked Items: §c0|"));
        // Slot 16 scans Bob: no suspicious items, and the stack of two diamonds then counts as one
        // tracked entry.
        click(16, LEFT);
        assertTrue(last(alice.getMessages()).contains("Scanned §cBob§f: §c0 "));
        assertTrue(lore(12).matches(".*Tracked Items: §c1\\|.*DIAMOND.*"), lore(12));
        click(14, LEFT);
        assertTrue(title().contains("Transaction History"));
        host.quit(bob);
        new PlayerProfileGUI(plugin, alice, bob).open();
        assertTrue(lore(10).contains("§cOffline"));
        // Once Bob is offline the scan button in slot 16 is replaced by a filler pane.
        assertEquals(BLACK_STAINED_GLASS_PANE, at(16).getType());
    }

    void log(StubPlayer player, int n) {
        // Amounts above 2 are logged as PICKUP and amounts 1 and 2 as DROP, so a drop filter
        // leaves exactly two entries.
        plugin.getTransactionLogger().logTransaction(player, n > 2 ? TransactionType.PICKUP : TransactionType.DROP,
                "id" + n, new ItemStack(Material.DIAMOND, n), "A", "B");
    }

    @Test
    void historyNewestFirstFilteredAndPagedBy36() throws Exception {
        admin();
        StubPlayer bob = host.addPlayer("Bob");
        for (int n = 1; n <= 36; n++) {
            log(bob, n);
        }
        new TransactionHistoryGUI(plugin, alice, bob).open();
        // Thirty-six entries exactly fill one page, newest (36) in slot 0 and oldest (1) in slot
        // 35, so the next-page slot 50 is filler.
        assertTrue(lore(0).contains("Amount: §c36|") && lore(35).contains("Amount: §c1|"));
        assertEquals(BLACK_STAINED_GLASS_PANE, at(50).getType());
        log(bob, 37);
        // Slot 38 refreshes, picking up entry 37 and making a second page.
        click(38, LEFT);
        assertTrue(lore(0).contains("Amount: §c37|"));
        assertEquals("§c§lPage 1 of 2", at(49).getItemMeta().getDisplayName());
        // Slot 48 goes back a page; on page 1 it only plays the refusal sound.
        click(48, LEFT);
        assertEquals(Sound.ENTITY_VILLAGER_NO, last(alice.getSounds()));
        click(50, LEFT);
        click(50, LEFT);
        assertEquals(Sound.ENTITY_VILLAGER_NO, last(alice.getSounds()));
        // The second slot-50 click is refused, leaving page 2 with just the oldest entry and
        // filler from slot 1 on.
        assertTrue(lore(0).contains("Amount: §c1|"));
        assertEquals(BLACK_STAINED_GLASS_PANE, at(1).getType());

        click(41, LEFT);
        // Slot 41 keeps only the two DROP entries and shows them from the first page, so no next
        // page remains.
        assertTrue(lore(0).contains("Amount: §c2|") && lore(1).contains("Amount: §c1|"));
        assertEquals(BLACK_STAINED_GLASS_PANE, at(2).getType());
        assertEquals(BLACK_STAINED_GLASS_PANE, at(50).getType());
        click(39, LEFT);
        // After slot 39 the list area is expected to show the barrier marker in the centre slot
        // 22.
        assertEquals(Material.BARRIER, at(22).getType());
        click(45, LEFT);
        assertTrue(title().contains("Player Profile"));
    }

    @Test
    void panesIgnoreCellsOutsideAndPagesPastTheEnd() {
        GuiItem a = new GuiItem(null), b = new GuiItem(null);
        // The pane starts at x=0, y=4 and is 9 wide and 2 high; items are placed by pane-local
        // cells and read back by absolute cells.
        StaticPane pane = new StaticPane(0, 4, 9, 2);
        pane.addItem(a, 0, 1);
        pane.addItem(b, 0, 2);
        // Local cell (0,1) is absolute (0,5).
        assertSame(a, pane.getItem(0, 5));
        assertNull(pane.getItem(0, 1));
        // Local (0,2) lies outside the two rows, so b was never placed and (0,6) is empty; (0,1)
        // is above the pane.
        assertNull(pane.getItem(0, 6));
        // Two cells at x=1..2, y=1, so three items make two pages, and setPage(1) is the second.
        PaginatedPane pages = new PaginatedPane(1, 1, 2, 1);
        pages.populateWithGuiItems(List.of(a, b, a));
        pages.setPage(1);
        // The second page holds only the third item, in its first cell at (1,1); (2,1) is empty
        // and (0,1) is outside.
        assertSame(a, pages.getItem(1, 1));
        assertNull(pages.getItem(2, 1));
        assertNull(pages.getItem(0, 1));
    }
}
