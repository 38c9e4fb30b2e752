/*
 * Checks the detection engine's findings and the alerts they send to an op admin. The rules
 * covered are the same ID held by two players, drops and deaths as lawful transfers, the loss
 * window, velocity and cluster limits, op and bypass exemption, rollback, shulker box contents,
 * book edits and click rates. players() starts the plugin with the test's config, a join grace
 * period of 0 and auto-quarantine off, then adds the op Admin, Alice and Bob. scan() returns the
 * count from scanPlayerInventory, check() runs checkItem on a new stack and returns its flags, and
 * alerts() counts the admin messages that contain some text.
 */
package IC.itemCheck;

import static IC.itemCheck.detection.DetectionResult.Flag.CLUSTER;
import static IC.itemCheck.detection.DetectionResult.Flag.VELOCITY;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import IC.itemCheck.detection.DetectionResult.Flag;
import IC.itemCheck.libs.packetevents.protocol.packettype.PacketType;
import java.util.List;
import java.util.Set;
import org.bukkit.Material;
import org.bukkit.block.ShulkerBox;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.Test;
import stubhost.StubPlayer;

class DetectionTest extends PluginTestBase {

    StubPlayer admin, alice, bob;

    void players(String... config) throws Exception {
        start(String.join("\n", config) + "\ngrace-period:\n  join: 0\nquarantine:\n  auto-quarantine: false");
        admin = host.addPlayer("Admin");
        admin.setOp(true);
        alice = host.addPlayer("Alice");
        bob = host.addPlayer("Bob");
    }

    long alerts(String text) {
        return admin.getMessages().stream().filter(m -> m.contains(text)).count();
    }

    ItemStack give(Player p, int slot, ItemStack item) {
        p.getInventory().setItem(slot, item);
        // It returns what the slot holds, because later steps such as setItemMeta must act on the
        // held item.
        return p.getInventory().getItem(slot);
    }

    int scan(Player p) {
        return plugin.scanPlayerInventory(p);
    }

    Set<Flag> check(Player p, Material m, int n) {
        return plugin.getDetectionEngine().checkItem(p, new ItemStack(m, n), null).getFlags();
    }

    @Test
    void sameIdHeldByAnotherIsDuplicateUnlessDroppedOrLeftOnDeath() throws Exception {
        players();
        ItemStack sword = give(alice, 0, new ItemStack(DIAMOND_SWORD));
        assertEquals(0, scan(alice));
        // Bob is given the very stack that now carries Alice's sword ID, so his scan finds 1
        // duplicate. Picking up a world-dropped copy alerts again, which makes 2 duplicate alerts
        // at 90% confidence, while Bob's flag count is 1.
        give(bob, 0, sword);
        assertEquals(1, scan(bob));
        host.pickUp(bob, host.world().dropItem(bob.getLocation(), sword));
        assertEquals(2, alerts("[DUPLICATE] §7(confidence: §f90%"));
        assertEquals(1, plugin.getDataStorage().getPlayerData(bob.getUniqueId()).getFlagCount());

        give(alice, 0, new ItemStack(DIAMOND_SWORD));
        assertEquals(0, scan(alice));
        // A sword that Alice drops and Bob picks up is a lawful transfer and adds no alert.
        host.pickUp(bob, host.dropItem(alice, 0).getItemDrop());
        give(alice, 0, new ItemStack(DIAMOND_SWORD));
        assertEquals(0, scan(alice));
        host.kill(alice);
        // After Alice dies, the first valid Item entity in the world is taken as her death drop;
        // Bob picking it up still leaves the duplicate count at 2.
        host.pickUp(bob, (Item) host.world().getEntities().stream().filter(e -> e instanceof Item && e.isValid()).findFirst().get());
        assertNotNull(bob.getInventory().getItem(3));
        assertEquals(2, alerts("DUPLICATE"));
    }

    @Test
    void clickedStackDroppedForAnotherIsNoDuplicate() throws Exception {
        players();
        give(alice, 0, new ItemStack(DIAMOND, 5));
        host.click(alice, 32, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        host.pickUp(bob, host.dropItem(alice, 0).getItemDrop());
        // A shift-click, a drop, Bob's pickup and his own click on the stack together raise no
        // duplicate alert.
        host.click(bob, 32, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        assertEquals(0, alerts("DUPLICATE"));
    }

    @Test
    void lossAndSightingCountOnlyWithinTheLossWindow() throws Exception {
        // The loss window is 300 ms. Bob's first scan follows Alice's pickup at once and finds 1.
        // After another 350 ms, past the window, the same scan finds nothing.
        players("cross-validation:\n  loss-event-window-ms: 300");
        give(alice, 0, new ItemStack(DIAMOND_SWORD));
        scan(alice);
        Item dropped = host.dropItem(alice, 0).getItemDrop();
        Thread.sleep(350);
        host.pickUp(alice, dropped);
        give(bob, 0, alice.getInventory().getItem(0));
        assertEquals(1, scan(bob));
        Thread.sleep(350);
        assertEquals(0, scan(bob));
    }

    @Test
    void velocityAndClusterFlagUntilTurnedOff() throws Exception {
        // The limit is 10 diamonds, so 11 exceeds it and yields 1 VELOCITY finding, and a rescan
        // of the same stack finds 0. Two single diamonds then reach the cluster threshold of 3 and
        // yield 2 findings, alerted as both flags. With both checks off after reloadConfig,
        // nothing is found.
        players("velocity:\n  max-rates:\n    DIAMOND: 10\ncluster:\n  threshold: 3");
        give(alice, 0, new ItemStack(DIAMOND, 11));
        assertEquals(1, scan(alice));
        assertEquals(1, alerts("[VELOCITY]"));
        assertEquals(0, scan(alice));
        give(alice, 1, new ItemStack(DIAMOND));
        give(alice, 2, new ItemStack(DIAMOND));
        assertEquals(2, scan(alice));
        assertEquals(1, alerts("[VELOCITY, CLUSTER]"));
        plugin.getConfig().set("velocity.enabled", false);
        plugin.getConfig().set("cluster.enabled", false);
        plugin.getDetectionEngine().reloadConfig();
        give(alice, 3, new ItemStack(DIAMOND));
        assertEquals(0, scan(alice));
    }

    @Test
    void ratesCountAboveTheRateAndClustersFromTheThresholdWithinTheirWindows() throws Exception {
        players("velocity:\n  time-window-ms: 300\n  max-rates:\n    DIAMOND: 10",
                "cluster:\n  time-window-ms: 1000\n  threshold: 3");
        // Alice's totals run 6, then 10, which is not above the limit, then 11, which is above 10,
        // while the third acquisition reaches the cluster threshold of 3. Bob's counts are kept
        // apart from hers, and gold has no limit.
        assertEquals(Set.of(), check(alice, DIAMOND, 6));
        assertEquals(Set.of(), check(alice, DIAMOND, 4));
        assertEquals(Set.of(VELOCITY, CLUSTER), check(alice, DIAMOND, 1));
        assertEquals(Set.of(), check(bob, DIAMOND, 1));
        assertEquals(Set.of(), check(alice, GOLD_INGOT, 500));
        check(bob, DIAMOND, 1);
        Thread.sleep(350);
        // After 350 ms the velocity window holds only these 10, which is not above 10, while the
        // 1000 ms cluster window holds Alice's 4 acquisitions.
        assertEquals(Set.of(CLUSTER), check(alice, DIAMOND, 10));
        plugin.getConfig().set("cluster.time-window-ms", 300);
        plugin.getConfig().set("velocity.time-window-ms", 1000);
        plugin.getDetectionEngine().reloadConfig();
        // With the windows swapped, Bob's earlier diamonds are older than the 300 ms cluster
        // window. His 3 diamonds inside the 1000 ms velocity window stay within 10.
        assertEquals(Set.of(), check(bob, DIAMOND, 1));
    }

    @Test
    void opsAndBypassHoldersExemptAsWhitelistSays() throws Exception {
        // With a threshold of 1, a single diamond would be flagged. The two settings changed below
        // take effect without a reload, which shows they are read at scan time.
        players("cluster:\n  threshold: 1");
        alice.setOp(true);
        bob.grant("itemcheck.bypass");
        give(alice, 0, new ItemStack(DIAMOND));
        give(bob, 0, new ItemStack(DIAMOND));
        assertEquals(0, scan(alice));
        assertEquals(0, scan(bob));
        plugin.getConfig().set("whitelist.ops-exempt", false);
        plugin.getConfig().set("whitelist.bypass-permissions", false);
        assertEquals(1, scan(alice));
        assertEquals(1, scan(bob));
    }

    @Test
    void returnToEarlierStateAfterLossIsRollbackButAfterGainIsNot() throws Exception {
        players();
        // Returning to an earlier amount is flagged only when the step before was a loss. 15 back
        // to 10 follows the gain 10 to 15 and passes, while 10 after the loss 10 to 5 is flagged.
        int[] amounts = {10, 15, 10, 5, 10};
        int[] expected = {0, 0, 0, 0, 1};
        for (int i = 0; i < amounts.length; i++) {
            give(alice, 0, new ItemStack(DIRT, amounts[i]));
            assertEquals(expected[i], scan(alice), "scan " + i);
        }
    }

    ItemStack box(ItemStack content) {
        // The content goes in through a copy of the box's block state, which is written back into
        // the meta and then onto the item; null leaves the box empty.
        ItemStack box = new ItemStack(SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) box.getItemMeta();
        ShulkerBox state = (ShulkerBox) meta.getBlockState();
        state.getInventory().setItem(0, content);
        meta.setBlockState(state);
        box.setItemMeta(meta);
        return box;
    }

    @Test
    void overstackedNestedAndSameContentShulkersAreSuspicious() throws Exception {
        players();
        give(alice, 0, box(new ItemStack(DIAMOND, 100)));
        give(alice, 1, box(new ItemStack(SHULKER_BOX)));
        ItemStack diamond = new ItemStack(DIAMOND, 2);
        plugin.getItemIDManager().ensureStackedIds(diamond);
        give(alice, 2, box(diamond));
        give(alice, 3, box(diamond));
        // The 3 finds are the 100 diamonds above a stack's size, the box nested inside a box, and
        // two boxes holding diamonds with the same IDs.
        assertEquals(3, scan(alice));
    }

    @Test
    void boxesWithTheSamePlainContentsAreNoDuplicates() throws Exception {
        players();
        // Identical cobblestone without IDs gives two boxes nothing to match as duplicates.
        give(alice, 0, box(new ItemStack(COBBLESTONE, 64)));
        give(bob, 0, box(new ItemStack(COBBLESTONE, 64)));
        assertEquals(0, scan(alice));
        assertEquals(0, scan(bob));
    }

    @Test
    void fullStacksEmptyBoxesAndTheSameBoxRescannedAreNotSuspicious() throws Exception {
        players("cluster:\n  enabled: false");
        give(alice, 0, box(new ItemStack(DIAMOND, 64)));
        give(alice, 1, box(null));
        give(alice, 2, box(null));
        assertEquals(0, scan(alice));
        // Scanning the same boxes a second time must not turn them into finds.
        assertEquals(0, scan(alice));
    }

    BookMeta book(String... pages) {
        BookMeta meta = (BookMeta) new ItemStack(WRITABLE_BOOK).getItemMeta();
        meta.setPages(List.of(pages));
        return meta;
    }

    @Test
    void oversizedBookEditRefusedAndHeldBookReported() throws Exception {
        players("book-exploit:\n  max-pages: 2\n  max-page-length: 5");
        ItemStack held = give(alice, 0, new ItemStack(WRITABLE_BOOK));
        // 3 pages exceed the limit of 2, so the edit is cancelled, the held book keeps 0 pages,
        // Alice is told and the admin is alerted. A book given oversized pages directly is then
        // reported by the scan.
        assertTrue(host.editBook(alice, 0, book("a", "b", "c")).isCancelled());
        assertEquals(0, ((BookMeta) held.getItemMeta()).getPageCount());
        assertTrue(alice.getMessages().get(0).contains("Book edit refused"));
        assertEquals(1, alerts("Book exploit"));
        held.setItemMeta(book("a", "b", "c"));
        scan(alice);
        assertEquals(1, alerts("Exploit book held"));
    }

    @Test
    void bookLimitsAreInclusive() throws Exception {
        players("book-exploit:\n  max-pages: 2\n  max-page-length: 5");
        ItemStack held = give(alice, 0, new ItemStack(WRITABLE_BOOK));
        // Exactly 2 pages of 5 characters each pass, while a single page of 6 characters is
        // refused.
        assertFalse(host.editBook(alice, 0, book("abcde", "fghij")).isCancelled());
        assertEquals(2, ((BookMeta) held.getItemMeta()).getPageCount());
        assertTrue(host.editBook(alice, 0, book("abcdef")).isCancelled());
    }

    void clicks(Player p, int n) {
        for (int i = 0; i < n; i++) {
            host.click(p, 10, ClickType.LEFT, InventoryAction.NOTHING);
        }
    }

    @Test
    void fastClicksReportedFromTheFifthUnlessPacketDetectionOff() throws Exception {
        players();
        // Click counts are kept per player, so Bob's click does not count toward Alice's. Her
        // fifth click is the first to alert, and once packet detection is switched off, Bob's 6
        // clicks raise nothing.
        clicks(bob, 1);
        clicks(alice, 4);
        assertEquals(0, alerts("Suspicious inventory movement"));
        clicks(alice, 1);
        assertEquals(1, alerts("Alice §7- §cSuspicious inventory movement"));
        plugin.getConfig().set("packet-detection.enabled", false);
        clicks(bob, 6);
        assertEquals(1, alerts("Suspicious inventory movement"));
    }

    @Test
    void clickPacketsAboveLimitReportedOnceEachSecond() throws Exception {
        players("packet-detection:\n  max-clicks-per-second: 3");
        // The test waits until it is early in a wall-clock second, so that the packets sent next
        // all fall within one second.
        while (System.currentTimeMillis() % 1000 > 800) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 3; i++) {
            host.sendPacket(alice, PacketType.Play.Client.CLICK_WINDOW);
            // Position packets are not counted. Alice's 3 clicks equal the limit, and 2 more give
            // 5, above 3, which yields a single alert.
            host.sendPacket(alice, PacketType.Play.Client.PLAYER_POSITION);
        }
        host.tick();
        assertEquals(0, alerts("packets above"));
        host.sendPacket(alice, PacketType.Play.Client.CLICK_WINDOW);
        host.sendPacket(alice, PacketType.Play.Client.CLICK_WINDOW);
        host.tick();
        assertEquals(1, alerts("Alice §7- §cInventory click packets above 3"));
        // The sleep ends 10 ms into the next second, where 4 clicks exceed the limit again and
        // bring the total to 2 alerts.
        Thread.sleep(1010 - System.currentTimeMillis() % 1000);
        for (int i = 0; i < 4; i++) {
            host.sendPacket(alice, PacketType.Play.Client.CLICK_WINDOW);
        }
        host.tick();
        assertEquals(2, alerts("packets above"));
    }
}
