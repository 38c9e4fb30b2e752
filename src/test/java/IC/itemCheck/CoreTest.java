/*
 * Checks how the plugin gives valuable items IDs and keeps them attached as the items move.
 * Stackable items carry one ID per unit, read with getStackedIds, and unstackable ones carry a
 * single ID from getItemId. The tests follow IDs through the join grace period, dropping and
 * picking up, partial pickups, cursor clicks and shift-clicks, and stack merges. They also check
 * the transaction history and its size cap, ItemTracker expiry and holder changes, and stack
 * integrity repair. The helper diamonds(n) gives a stack its unit IDs up front, so the tests can
 * compare ID lists before and after an action.
 */
package IC.itemCheck;

import static org.junit.jupiter.api.Assertions.*;

import IC.itemCheck.core.ItemTracker;
import IC.itemCheck.gui.TransactionHistoryGUI;
import IC.itemCheck.transaction.Transaction;
import IC.itemCheck.utils.ItemIDManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import stubhost.StubInventory;
import stubhost.StubPlayer;

class CoreTest extends PluginTestBase {

    ItemIDManager m() {
        return plugin.getItemIDManager();
    }

    List<String> ids(ItemStack s) {
        return m().getStackedIds(s);
    }

    ItemStack diamonds(int n) {
        ItemStack s = new ItemStack(Material.DIAMOND, n);
        // The stack gets one ID per unit before it goes into any inventory, so tests can capture
        // the list in advance.
        m().ensureStackedIds(s);
        return s;
    }

    @Test
    void joinGivesValuableItemsTrackedRecordedIds() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice");
        Inventory inv = a.getInventory();
        inv.setItem(0, new ItemStack(Material.DIAMOND, 3));
        inv.setItem(1, new ItemStack(Material.DIAMOND_SWORD));
        inv.setItem(2, new ItemStack(Material.DIRT, 5));
        // A player who has just joined is in the grace period, and items get no IDs until it ends.
        assertTrue(plugin.getDataStorage().getPlayerData(a.getUniqueId()).isInGracePeriod());
        // After 59 ticks the diamonds have no IDs yet; the 60th tick assigns them.
        host.tick(59);
        assertNull(ids(inv.getItem(0)));
        host.tick();
        List<String> all = new ArrayList<>(ids(inv.getItem(0)));
        // 3 diamonds must get 3 distinct IDs.
        assertEquals(3, new HashSet<>(all).size());
        // The tracker must hold exactly the 3 diamond IDs plus the sword's single ID, and each of
        // those 4 is recorded with source EXISTING_INVENTORY.
        all.add(m().getItemId(inv.getItem(1)));
        assertEquals(Set.copyOf(all), plugin.getItemTracker().getPlayerItems(a.getUniqueId()));
        for (String id : all) {
            assertEquals("EXISTING_INVENTORY", plugin.getDataStorage().getItemRecord(id).getSource());
        }
        // Dirt is not valuable, so it gets no item meta at all.
        assertFalse(inv.getItem(2).hasItemMeta());
    }

    @Test
    void dropAndPickUpKeepIdsAndHistoryListsNewestFirst() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice");
        a.getInventory().setItem(4, new ItemStack(Material.DIAMOND_SWORD));
        a.getInventory().setItem(5, new ItemStack(Material.DIAMOND, 3));
        host.tick(60);
        List<String> units = ids(a.getInventory().getItem(5));
        // The diamonds are dropped and picked up again; they land in the first free slot, 0, with
        // the same unit IDs in the same order.
        host.pickUp(a, host.dropItem(a, 5).getItemDrop());
        assertEquals(units, ids(a.getInventory().getItem(0)));
        String id = m().getItemId(a.getInventory().getItem(4));
        Item drop = host.dropItem(a, 4).getItemDrop();
        // While it lies on the ground, the dropped entity carries the sword's ID as itemcheck_id
        // metadata.
        assertEquals(id, drop.getMetadata("itemcheck_id").get(0).asString());
        host.pickUp(a, drop);
        // The sword lands in slot 1 because slot 0 now holds the diamonds.
        assertEquals(id, m().getItemId(a.getInventory().getItem(1)));

        // The history lists newest first, so slot 0 is the sword's pickup and slot 1 its drop; the
        // lore shows the first 8 characters of the ID followed by "...".
        new TransactionHistoryGUI(plugin, a, a).open();
        Inventory top = a.getOpenInventory().getTopInventory();
        assertEquals("§c§lPICKUP", top.getItem(0).getItemMeta().getDisplayName());
        assertEquals("§c§lDROP", top.getItem(1).getItemMeta().getDisplayName());
        assertTrue(top.getItem(1).getItemMeta().getLore().contains("§fItem ID: §c" + id.substring(0, 8) + "..."));
    }

    @Test
    void pickupThatPartlyFitsLeavesTheRestWithItsIdsOnTheGround() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice"), b = host.addPlayer("Bob");
        // Dirt fills slots 1 to 35, so only slot 0, holding 60 diamonds, has room, and only 4 more
        // diamonds fit.
        for (int i = 1; i < 36; i++) a.getInventory().setItem(i, new ItemStack(Material.DIRT, 64));
        a.getInventory().setItem(0, diamonds(60));
        b.getInventory().setItem(0, diamonds(10));
        List<String> units = ids(b.getInventory().getItem(0));
        Item drop = host.dropItem(b, 0).getItemDrop();
        host.pickUp(a, drop);
        // 60 + 4 = 64 go into the slot and 6 of the 10 stay on the ground.
        assertEquals(64, a.getInventory().getItem(0).getAmount());
        assertEquals(6, drop.getItemStack().getAmount());
        a.getInventory().setItem(1, null);
        host.pickUp(a, drop);
        // The first 4 IDs went in with the first pickup, so once slot 1 is freed the rest of the
        // drop brings exactly units 4 to 9.
        assertEquals(units.subList(4, 10), ids(a.getInventory().getItem(1)));
    }

    @Test
    void clickAndShiftClickMergesMoveIdsWithUnits() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice");
        ItemStack slot = diamonds(62), cursor = diamonds(5);
        List<String> s = ids(slot), c = ids(cursor);
        a.getInventory().setItem(0, slot);
        a.setItemOnCursor(cursor);
        // The plugin cancels the event and performs the merge itself. Filling 62 up to 64 takes
        // the cursor's first 2 IDs onto the end of the slot's list, and the other 3 IDs stay on
        // the cursor.
        assertTrue(host.click(a, 32, ClickType.LEFT, InventoryAction.PLACE_ALL).isCancelled());
        s.addAll(c.subList(0, 2));
        assertEquals(s, ids(a.getInventory().getItem(0)));
        assertEquals(c.subList(2, 5), ids(a.getItemOnCursor()));
        assertEquals(3, a.getItemOnCursor().getAmount());

        a.setItemOnCursor(null);
        StubInventory chest = new StubInventory(a, InventoryType.CHEST, 27, "Chest");
        ItemStack target = diamonds(2), moved = diamonds(3);
        List<String> t = ids(target);
        t.addAll(ids(moved));
        chest.setItem(0, target);
        a.getInventory().setItem(1, moved);
        a.openInventory(chest);
        // Shift-clicking the 3 diamonds into the chest merges them into slot 0, which held 2,
        // giving 5. The moved IDs follow the target's own IDs, and the source slot is emptied.
        host.click(a, 55, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        assertEquals(t, ids(chest.getItem(0)));
        assertEquals(5, chest.getItem(0).getAmount());
        assertNull(a.getInventory().getItem(1));
    }

    @Test
    void rightClickPlacesOneUnitOfTheCursor() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice");
        ItemStack slot = diamonds(10), cursor = diamonds(5);
        List<String> s = ids(slot), c = ids(cursor);
        a.getInventory().setItem(0, slot);
        a.setItemOnCursor(cursor);
        // A right click places one unit: the cursor's first ID moves to the end of the slot's list
        // and the other 4 stay on the cursor.
        host.click(a, 32, ClickType.RIGHT, InventoryAction.PLACE_ONE);
        s.add(c.get(0));
        assertEquals(s, ids(a.getInventory().getItem(0)));
        assertEquals(c.subList(1, 5), ids(a.getItemOnCursor()));
    }

    @Test
    void shiftClickOnResultSlotIsLeftToTheServer() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice");
        a.getInventory().setItem(0, diamonds(5));
        a.getOpenInventory().getTopInventory().setItem(0, new ItemStack(Material.DIAMOND, 9));
        // On the result slot the event is not cancelled and the player's stack keeps its 5
        // diamonds.
        assertFalse(host.click(a, 0, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY).isCancelled());
        assertEquals(5, a.getInventory().getItem(0).getAmount());
    }

    @Test
    void shiftClickPassesFullStacksAndLogsTheTargetInventory() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice");
        StubInventory chest = new StubInventory(a, InventoryType.CHEST, 27, "Chest");
        chest.setItem(0, diamonds(64));
        chest.setItem(1, diamonds(2));
        a.getInventory().setItem(1, diamonds(3));
        a.getInventory().setItem(2, new ItemStack(Material.DIAMOND_SWORD));
        a.openInventory(chest);
        // Chest slot 0 is already full at 64, so the 3 diamonds merge into slot 1, giving 2 + 3 =
        // 5.
        host.click(a, 55, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        assertEquals(5, chest.getItem(1).getAmount());
        host.click(a, 56, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        List<Transaction> log = plugin.getTransactionLogger().getPlayerTransactions(a.getUniqueId());
        // The newest transaction, the sword's shift-click, must record the chest's type as its
        // destination.
        assertEquals("CHEST", log.get(log.size() - 1).getDestination());
    }

    @Test
    void historyDropsOldestPastMaxSize() throws Exception {
        // With the cap at 3, logging 5 transactions keeps only the last 3, in oldest-first order.
        start("transactions:\n  max-history-size: 3");
        StubPlayer a = host.addPlayer("Alice");
        for (int i = 1; i <= 5; i++) {
            plugin.getTransactionLogger().logTransaction(a, Transaction.TransactionType.DROP, "" + i,
                    new ItemStack(Material.DIAMOND), "INVENTORY", "GROUND");
        }
        assertEquals(List.of("3", "4", "5"), plugin.getTransactionLogger().getPlayerTransactions(a.getUniqueId())
                .stream().map(Transaction::getItemId).toList());
    }

    @Test
    void trackerExpiresItemsUnseenForWindowAndKeepsPreviousHolder() throws Exception {
        start();
        StubPlayer a = host.addPlayer("Alice"), b = host.addPlayer("Bob");
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // The first constructor argument sets how long an unseen item lasts: with 0 the entry is
        // gone after the 2 ms sleep, while with 1 it survives cleanup.
        ItemTracker hour = new ItemTracker(1, 16), none = new ItemTracker(0, 16);
        hour.trackItem(sword, a, "x");
        // Tracking the same sword for Bob returns Alice as the previous holder and removes the
        // sword from Alice's set.
        assertEquals(a.getUniqueId(), hour.trackItem(sword, b, "x").getPreviousHolder());
        assertTrue(hour.getPlayerItems(a.getUniqueId()).isEmpty());
        none.trackItem(sword, a, "x");
        // The sleep makes sure some time has passed since the zero-window tracker last saw the
        // sword.
        Thread.sleep(2);
        hour.cleanupExpiredItems();
        none.cleanupExpiredItems();
        assertNotNull(hour.getFingerprint("x"));
        assertNull(none.getFingerprint("x"));
        assertTrue(none.getPlayerItems(a.getUniqueId()).isEmpty());
    }

    @Test
    void fullMergeLeavesNothingOnTheMergedStack() throws Exception {
        start();
        ItemStack base = diamonds(2), other = diamonds(3);
        List<String> all = new ArrayList<>(ids(base));
        all.addAll(ids(other));
        // A full merge appends all 3 IDs of other after the 2 of base, leaves other at amount 0
        // and removes its ID list.
        m().getStackedItemManager().mergeStacks(base, other);
        assertEquals(all, ids(base));
        assertEquals(0, other.getAmount());
        assertNull(ids(other));
    }

    @Test
    void stackIntegrityPadsAndTrimsIdsToAmount() throws Exception {
        start();
        ItemStack s = new ItemStack(Material.DIAMOND, 2);
        // Validating a stack that has no IDs leaves it without IDs; it does not create them.
        m().validateStackIntegrity(s);
        assertNull(ids(s));
        m().getStackedItemManager().setIndividualIds(s, List.of("a", "b", "c"));
        // 3 IDs on a stack of 2 are trimmed to the first 2. After the amount grows to 4, the 2 IDs
        // are kept in front and new distinct ones are added to make 4.
        m().validateStackIntegrity(s);
        assertEquals(List.of("a", "b"), ids(s));
        s.setAmount(4);
        m().validateStackIntegrity(s);
        assertEquals(List.of("a", "b"), ids(s).subList(0, 2));
        assertEquals(4, new HashSet<>(ids(s)).size());
    }
}
