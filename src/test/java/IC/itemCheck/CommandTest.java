/*
 * Drives the /antidupe command from the console and from stub players, then checks what it replies
 * and what it changes. run() sends one command line as the console and joins the reply lines into
 * one string, so a single contains check can search all of them. The tests cover the help listing,
 * the menu being for players only, debug toggling, single and full scans, inventory statistics,
 * config reload, permission refusals and tab completion.
 */
package IC.itemCheck;

import static org.junit.jupiter.api.Assertions.*;

import IC.itemCheck.detection.DetectionResult;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import stubhost.StubPlayer;

class CommandTest extends PluginTestBase {

    String run(String line) {
        return String.join("\n", host.console(line));
    }

    @Test
    void helpListsSubcommandsAndGuiOpensForPlayersOnly() throws Exception {
        start();
        // The bare command and "help" must both print the full listing.
        for (String line : new String[]{"antidupe", "antidupe help"}) {
            String out = run(line);
            for (String sub : new String[]{"help", "gui", "reload", "debug", "scan <player>", "scanall", "stats"}) {
                // The trailing space requires the usage to be followed by more text, so one entry
                // cannot pass by being a prefix of a longer one.
                assertTrue(out.contains("/antidupe " + sub + " "), line + ": " + sub);
            }
        }
        assertTrue(run("antidupe gui").contains("Only players can open the menu."));
        StubPlayer alice = host.addPlayer("Alice");
        alice.setOp(true);
        host.dispatchCommand(alice, "antidupe gui");
        assertTrue(alice.getOpenInventory().getTitle().contains("Admin Dashboard"));
    }

    @Test
    void debugScanScanallStatsAndReloadDoTheirWork() throws Exception {
        // A diamond limit of 2 makes Bob's stack of 3 the single suspicious find that the scan
        // reports.
        start("velocity:\n  max-rates:\n    DIAMOND: 2");
        StubPlayer bob = host.addPlayer("Bob");
        bob.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        bob.getInventory().setItem(1, new ItemStack(Material.DIRT, 4));

        // Debug mode starts off, so the first toggle switches it on.
        assertTrue(run("antidupe debug").contains("Debug mode §aenabled"));
        assertTrue(plugin.isDebugMode());
        assertTrue(run("antidupe scan Bob").contains("Scanned §cBob§f: §c1 §f"));
        assertTrue(run("antidupe scanall").contains("Scanning §c1 §fplayers"));
        // scanall only announces the scan; its summary appears in console output one tick later,
        // after run() has already returned.
        host.tick(1);
        assertTrue(host.consoleOutput().stream().anyMatch(l -> l.contains("Scan complete: §c1 §fplayers scanned, §c0 ")));
        String stats = run("antidupe stats");
        // The total is 3 diamonds plus 4 dirt, which gives 7; only the 3 diamonds count as
        // valuable, and dirt still gets its own per-material line.
        assertTrue(stats.contains("Total items: §c7") && stats.contains("Valuable items: §c3") && stats.contains("DIRT: §c4"), stats);

        // writeConfig replaces the config file. The reload must load the new cluster weight, and
        // the test shows it also turns debug mode off again.
        writeConfig("detection-weights:\n  cluster: 0.1");
        assertTrue(run("antidupe reload").contains("Configuration reloaded."));
        assertEquals(0.1, plugin.getDetectionWeights().getWeight(DetectionResult.Flag.CLUSTER));
        assertFalse(plugin.isDebugMode());
    }

    @Test
    void refusalsAndTabCompletion() throws Exception {
        start();
        StubPlayer bob = host.addPlayer("Bob");
        host.dispatchCommand(bob, "antidupe stats");
        assertTrue(String.join("", bob.getMessages()).contains("do not have permission"));
        // Bob has no permission, so he gets no completions at all.
        assertEquals(List.of(), host.tabComplete(bob, "antidupe "));
        assertTrue(run("antidupe nope").contains("Unknown subcommand: §fnope"));
        assertTrue(run("antidupe scan").contains("Usage: /antidupe scan <player>"));
        assertTrue(run("antidupe scan Nobody").contains("Player not found: §fNobody"));
        // The prefix "sc" matches both subcommands in this order, and "scan b" completes to the
        // online player Bob regardless of letter case.
        assertEquals(List.of("scan", "scanall"), host.tabComplete(host.getConsoleSender(), "antidupe sc"));
        assertEquals(List.of("Bob"), host.tabComplete(host.getConsoleSender(), "antidupe scan b"));
    }
}
