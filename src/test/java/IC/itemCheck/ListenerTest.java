/*
 * Drives the plugin's event listeners through the test host and checks what they leave behind:
 * item ids on stacks, vein metadata on drops, creator marks, exported history files, grace end
 * times and cancelled events. Each test calls start with its own config lines, builds blocks,
 * inventories or players, then fires an event or a host action such as brew, smelt, click or kill.
 * Work the listeners defer runs only when host.tick advances the scheduler, so assertions on that
 * work come after a tick.
 */
package IC.itemCheck;

import static org.junit.jupiter.api.Assertions.*;

import IC.itemCheck.gui.TransactionHistoryGUI;
import IC.itemCheck.storage.DataStorage;
import IC.itemCheck.transaction.Transaction.TransactionType;
import IC.itemCheck.utils.ItemIDManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import stubhost.StubInventory;
import stubhost.StubMerchantInventory;
import stubhost.StubPlayer;
import stubhost.StubSmithingInventory;

class ListenerTest extends PluginTestBase {

    @Test
    void brewedPotionsKeepTheirOwnSlotsIds() throws Exception {
        // Listing POTION as valuable is what lets the untagged potion in slot 0 be expected to
        // gain an id after brewing.
        start("valuable-items:\n  - POTION");
        ItemIDManager ids = plugin.getItemIDManager();
        Block stand = host.world().getBlockAt(0, 64, 3);
        stand.setType(Material.BREWING_STAND);
        BrewerInventory inventory = ((BrewingStand) stand.getState()).getInventory();
        ItemStack tracked = new ItemStack(Material.POTION);
        // Slot 2 starts with a known id and slot 0 with none, so the test can tell a kept id from
        // a fresh one.
        ids.setItemId(tracked, "potion-2");
        inventory.setItem(0, new ItemStack(Material.POTION));
        inventory.setItem(2, tracked);
        host.brew(stand, Material.POTION);
        // Two ticks let the deferred tagging run before the slots are read.
        host.tick(2);
        assertEquals("potion-2", ids.getItemId(inventory.getItem(2)));
        String other = ids.getItemId(inventory.getItem(0));
        // Slot 0 must get its own id, not a copy of slot 2's; the value is passed as the failure
        // message so a null or duplicate shows in the report.
        assertTrue(other != null && !other.equals("potion-2"), other);
    }

    @Test
    void extractedSmeltedItemsCarryTheirInputsIds() throws Exception {
        start();
        StubPlayer alice = host.addPlayer("Alice");
        ItemIDManager ids = plugin.getItemIDManager();
        Block furnace = host.world().getBlockAt(0, 64, 4);
        furnace.setType(Material.FURNACE);
        ItemStack ore = new ItemStack(Material.DIAMOND_ORE, 2);
        // A stack of two ores gets two stacked ids, captured before smelting so they can be
        // compared with the result.
        ids.ensureStackedIds(ore);
        List<String> inputIds = ids.getStackedIds(ore);
        ((Furnace) furnace.getState()).getInventory().setSmelting(ore);
        host.smelt(furnace);
        host.extract(alice, furnace);
        host.tick(1);
        // One smelted item is extracted, so it must carry exactly the first of the two input ids.
        assertEquals(inputIds.subList(0, 1), ids.getStackedIds(alice.getInventory().getItem(0)));
        Block untracked = host.world().getBlockAt(1, 64, 4);
        untracked.setType(Material.FURNACE);
        ((Furnace) untracked.getState()).getInventory().setSmelting(new ItemStack(Material.DIAMOND_ORE));
        host.smelt(untracked);
        host.extract(alice, untracked);
        host.tick(1);
        // The second result lands in slot 1 and must still get exactly one id even though its ore
        // had none.
        assertEquals(1, ids.getStackedIds(alice.getInventory().getItem(1)).size());
    }

    @Test
    void oresMinedFromOneVeinShareTheirVeinId() throws Exception {
        start();
        StubPlayer alice = host.addPlayer("Alice");
        // Two adjacent diamond ores at x=0 and x=1 are broken one after the other by the same
        // player.
        for (int x = 0; x < 2; x++) {
            Block ore = host.world().getBlockAt(x, 12, 0);
            ore.setType(Material.DIAMOND_ORE);
            host.fire(new BlockBreakEvent(ore, alice));
        }
        // Every dropped item entity must carry itemcheck_vein_id, since get(0) throws on an entity
        // without it, and distinct() must leave a single value, so both blocks count as one vein.
        assertEquals(1, host.world().getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> e.getMetadata("itemcheck_vein_id").get(0).asString()).distinct().count());
    }

    @Test
    void tradedItemsAreTaggedWhereTheyLand() throws Exception {
        start();
        StubPlayer alice = host.addPlayer("Alice");
        ItemIDManager ids = plugin.getItemIDManager();
        StubMerchantInventory merchant = new StubMerchantInventory(alice);
        merchant.setItem(2, new ItemStack(Material.DIAMOND));
        alice.openInventory(merchant);
        // Each trade below empties the result slot's stack, as the server's trade does
        ItemStack offer = merchant.getItem(2);
        // After the click the test plays the server's part: the cursor receives a copy and the
        // offer stack turns to AIR; the tick lets the delayed tagging find the diamond on the
        // cursor.
        host.click(alice, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        alice.setItemOnCursor(offer.clone());
        offer.setType(Material.AIR);
        host.tick(1);
        assertEquals(1, ids.getStackedIds(alice.getItemOnCursor()).size());

        merchant.setItem(2, new ItemStack(Material.DIAMOND));
        // Clicking a refilled offer must be neither cancelled nor altered, so the result stays at
        // amount 1.
        assertFalse(host.click(alice, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL).isCancelled());
        assertEquals(1, merchant.getItem(2).getAmount());

        alice.setItemOnCursor(null);
        // Slot 0 already holds a sword before the shift-click, so it must not be mistaken for the
        // traded one.
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        merchant.setItem(2, new ItemStack(Material.DIAMOND_SWORD));
        offer = merchant.getItem(2);
        host.click(alice, 2, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        alice.getInventory().setItem(1, offer.clone());
        alice.getInventory().setItem(2, new ItemStack(Material.DIAMOND_SWORD));
        offer.setType(Material.AIR);
        host.tick(1);
        // Slot 0 stays untagged while slot 2, filled only after the click, must be tagged, so
        // tagging goes by swords that appear after the trade rather than by every matching stack.
        assertNull(ids.getItemId(alice.getInventory().getItem(0)));
        assertNotNull(ids.getItemId(alice.getInventory().getItem(2)));
    }

    @Test
    void exportFileHoldsTheListedTransactions() throws Exception {
        start();
        StubPlayer alice = host.addPlayer("Alice"), bob = host.addPlayer("Bob");
        // Two entries logged for Bob in order; the export is expected newest first, so PICKUP i2
        // precedes DROP i1.
        String older = plugin.getTransactionLogger().logTransaction(bob, TransactionType.DROP, "i1",
                new ItemStack(Material.DIAMOND), "A", "B").getTransactionId();
        String newer = plugin.getTransactionLogger().logTransaction(bob, TransactionType.PICKUP, "i2",
                new ItemStack(Material.DIAMOND, 3), "B", "C").getTransactionId();
        new TransactionHistoryGUI(plugin, alice, bob).open();
        assertEquals(List.of("PICKUP DIAMOND x3 id=i2 B -> C txn=" + newer, "DROP DIAMOND x1 id=i1 A -> B txn=" + older),
                export(alice));
        // Slot 41 filters the history; the next export then holds only the DROP entry, so export
        // follows the filtered list.
        host.click(alice, 41, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        assertEquals(List.of("DROP DIAMOND x1 id=i1 A -> B txn=" + older), export(alice));
    }

    List<String> export(StubPlayer viewer) throws Exception {
        // Slot 53 exports; the file name is read from the last chat message, after its last "§c"
        // colour code, relative to the data folder.
        host.click(viewer, 53, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        String message = viewer.getMessages().get(viewer.getMessages().size() - 1);
        File file = new File(plugin.getDataFolder(), message.substring(message.lastIndexOf("§c") + 2));
        // Each line drops a fixed 20-character prefix so the comparison sees only the entry text.
        return Files.readAllLines(file.toPath()).stream().map(line -> line.substring(20)).toList();
    }

    @Test
    void joinGraceLastsAsSet() throws Exception {
        start("grace-period:\n  join: 120000");
        // Taking the time before the join makes end minus before at least the full 120000 ms if
        // the grace is set at join.
        long before = System.currentTimeMillis();
        StubPlayer bob = host.addPlayer("Bob");
        DataStorage.PlayerData data = plugin.getDataStorage().getPlayerData(bob.getUniqueId());
        assertTrue(data.isInGracePeriod());
        assertTrue(data.getGraceEndTime() - before >= 120000);
        host.quit(bob);
        // Only the in-memory config is changed, and the rejoin must see it, so the join grace is
        // read from config at each join.
        plugin.getConfig().set("grace-period.join", 0);
        host.addPlayer("Bob");
        assertFalse(plugin.getDataStorage().getPlayerData(bob.getUniqueId()).isInGracePeriod());
    }

    @Test
    void craftedResultSlotCarriesTheCraftersMark() throws Exception {
        start();
        StubPlayer alice = host.addPlayer("Alice");
        // A 10-slot workbench with the result in slot 0, where the craft event points.
        StubInventory bench = new StubInventory(alice, InventoryType.WORKBENCH, 10, null);
        bench.setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        InventoryView view = alice.openInventory(bench);
        host.fire(new CraftItemEvent(view, InventoryType.SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL));
        // The crafted item must record Alice's UUID as its creator.
        assertEquals(alice.getUniqueId(), plugin.getItemIDManager().getItemCreator(bench.getItem(0)));
    }

    @Test
    void flaggedCraftIsBlockedWhenPreventCraftIsSet() throws Exception {
        // Cluster threshold 1 with prevent-craft on sets up a craft that is expected to be flagged
        // and cancelled; prevent-move is off.
        start("cluster:\n  threshold: 1\ndetection:\n  prevent-actions:\n    prevent-craft: true\n    prevent-move: false");
        StubPlayer alice = host.addPlayer("Alice");
        StubInventory bench = new StubInventory(alice, InventoryType.WORKBENCH, 10, null);
        bench.setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        CraftItemEvent craft = new CraftItemEvent(alice.openInventory(bench), InventoryType.SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        host.fire(craft);
        assertTrue(craft.isCancelled());
        // Besides cancelling, the player must get this exact colour-coded chat warning.
        assertTrue(alice.getMessages().contains("§c[AntiDupe] Crafting blocked due to suspicious activity!"));
    }

    @Test
    void smithingCarriesTheBaseIdToTheResultOnly() throws Exception {
        start();
        StubPlayer alice = host.addPlayer("Alice");
        ItemIDManager ids = plugin.getItemIDManager();
        // Slot 1 is the base, 2 the addition, 3 the result; only the base carries an id.
        StubSmithingInventory table = new StubSmithingInventory(null);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ids.setItemId(sword, "sword-1");
        table.setItem(1, sword);
        table.setItem(2, new ItemStack(Material.NETHERITE_INGOT));
        table.setItem(3, new ItemStack(Material.NETHERITE_SWORD));
        InventoryView view = alice.openInventory(table);
        host.fire(new PrepareSmithingEvent(view, table.getItem(3)));
        // The prepare event copies the base id to the result.
        assertEquals("sword-1", ids.getItemId(table.getItem(3)));
        table.setItem(3, new ItemStack(Material.NETHERITE_SWORD));
        host.click(alice, 3, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        host.click(alice, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        // The result was replaced by an untagged sword, so the id is applied again when the result
        // is taken, not only at prepare time.
        assertEquals("sword-1", ids.getItemId(table.getItem(3)));
        // The addition slot must stay untagged, so the id goes to the result only.
        assertNull(ids.getItemId(table.getItem(2)));
    }

    @Test
    void hopperMoveHandsOnTheStackWithIds() throws Exception {
        start();
        InventoryMoveItemEvent event = host.fire(new InventoryMoveItemEvent(new ItemStack(Material.DIAMOND, 3)));
        // The event returned by fire is inspected after the listeners ran; a stack of 3 must carry
        // 3 stacked ids, one per item.
        assertEquals(3, plugin.getItemIDManager().getStackedIds(event.getItem()).size());
    }

    @Test
    void stacksPickedUpAfterDeathAreRecovered() throws Exception {
        // Debug mode makes the recovery line appear in the host log checked below.
        start("debug-mode: true");
        StubPlayer alice = host.addPlayer("Alice");
        ItemStack diamonds = new ItemStack(Material.DIAMOND, 3);
        plugin.getItemIDManager().ensureStackedIds(diamonds);
        alice.getInventory().setItem(0, diamonds);
        host.kill(alice);
        // The death drops the tracked stack as an item entity; picking up the first one found
        // triggers the recovery message.
        host.pickUp(alice, (Item) host.world().getEntities().stream().filter(e -> e instanceof Item).findFirst().get());
        assertTrue(host.getLog().stream().anyMatch(l -> l.contains("Alice recovered DIAMOND")));
    }

    @Test
    void teleportAndWorldChangeOpenTheirGrace() throws Exception {
        // Join grace 0 keeps the join from setting an end time, so the values read come from the
        // teleport and world change alone.
        start("grace-period:\n  join: 0");
        StubPlayer bob = host.addPlayer("Bob");
        long before = System.currentTimeMillis();
        host.fire(new PlayerTeleportEvent(bob, bob.getLocation(), bob.getLocation()));
        long teleport = plugin.getDataStorage().getPlayerData(bob.getUniqueId()).getGraceEndTime() - before;
        host.fire(new PlayerChangedWorldEvent(bob, host.world()));
        long worldChange = plugin.getDataStorage().getPlayerData(bob.getUniqueId()).getGraceEndTime() - before;
        assertTrue(teleport >= 10000 && teleport < 11000, "" + teleport);
        // Both are measured from the same start time, with a one-second margin: teleport gives 10
        // s and the later world change replaces it with 15 s.
        assertTrue(worldChange >= 15000 && worldChange < 16000, "" + worldChange);
    }
}
