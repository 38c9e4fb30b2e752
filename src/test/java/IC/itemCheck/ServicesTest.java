/*
 * Runs the plugin's services through console commands and direct calls: quarantine, particle
 * effects, the webhook, batch scanning, stats, update checks and the messages file. A local
 * HttpServer answers webhook and update requests, records each one, and can hold its answer until
 * the test opens the gate. The dupe helper builds a flagged case, one tracked sword held by both
 * Bob and Alice, scan runs the console scan on Alice, and weight changes the DUPLICATE weight so
 * the confidence lands above or below a threshold.
 */
package IC.itemCheck;

import static org.junit.jupiter.api.Assertions.*;

import IC.itemCheck.detection.DetectionResult;
import IC.itemCheck.utils.UpdateChecker;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubhost.StubPlayer;

class ServicesTest extends PluginTestBase {

    StubPlayer alice, bob;
    HttpServer server;
    String answer;
    /**
     * A count of 0 lets await return at once; a test replaces it with 1 to hold answers.
     */
    CountDownLatch gate = new CountDownLatch(0);
    /**
     * Handlers run on the server's threads while the test reads, hence a concurrent list.
     */
    List<String> requests = new CopyOnWriteArrayList<>();

    /** A local server answering `answer`; each request is logged as "content-type body"; answers wait for the gate. */
    String serve() throws Exception {
        // Port 0 takes a free port; the returned URL uses the one actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            requests.add(x.getRequestHeaders().getFirst("Content-Type") + " " + new String(x.getRequestBody().readAllBytes()));
            try {
                // Waits at most 10 s, so a stuck test still ends; interruption just lets the
                // answer go out.
                gate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            byte[] out = answer.getBytes();
            // The length is given up front, so the body must be exactly these bytes.
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop(0);
    }

    void players() {
        alice = host.addPlayer("Alice");
        bob = host.addPlayer("Bob");
    }

    /** Puts a sword tracked as Bob's, and still held by him, into Alice's slot 0. */
    void dupe() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // The sword is registered as Bob's under its id before copies are placed, so both copies
        // carry that id.
        plugin.getItemTracker().trackItem(sword, bob, plugin.getItemIDManager().getOrCreateItemId(sword));
        bob.getInventory().setItem(0, sword.clone());
        alice.getInventory().setItem(0, sword);
    }

    String scan() {
        // Joins every output line so one contains check covers the whole report.
        return String.join("\n", host.console("antidupe scan Alice"));
    }

    void weight(double w) {
        plugin.getDetectionWeights().setWeight(DetectionResult.Flag.DUPLICATE, w);
    }

    @Test
    void quarantinesAtThresholdOnly() throws Exception {
        start("quarantine:\n  confidence-threshold: 0.9");
        players();
        dupe();
        // One suspicious item is reported, and at the default weight the confidence reaches 0.9,
        // so the sword is removed, announced and written to quarantine.yml.
        assertTrue(scan().contains("§c1 §f"));
        assertNull(alice.getInventory().getItem(0));
        assertTrue(alice.getMessages().stream().anyMatch(m -> m.contains("DIAMOND_SWORD x1 was quarantined")));
        String record = Files.readString(new File(plugin.getDataFolder(), "quarantine.yml").toPath());
        assertTrue(record.contains("Alice") && record.contains("DIAMOND_SWORD"), record);

        // At 0.89 the sword is still counted as suspicious but stays below the 0.9 threshold, so
        // it is kept.
        weight(0.89);
        dupe();
        assertTrue(scan().contains("§c1 §f"));
        assertNotNull(alice.getInventory().getItem(0));

        // The file is rewritten with auto-quarantine off and reloaded; the sword stays despite
        // being flagged.
        writeConfig("quarantine:\n  auto-quarantine: false");
        host.console("antidupe reload");
        dupe();
        assertTrue(scan().contains("§c1 §f"));
        assertNotNull(alice.getInventory().getItem(0));
    }

    @Test
    void particlesByConfidence() throws Exception {
        start("quarantine:\n  auto-quarantine: false");
        players();
        dupe();
        List<Particle> seen = host.world().getParticles();
        // Confidence picks the particle: 0.39 gives HAPPY_VILLAGER, 0.4 FLAME and 0.7
        // SOUL_FIRE_FLAME, so 0.4 and 0.7 are inclusive lower bounds.
        double[] weights = {0.39, 0.4, 0.7};
        Particle[] expected = {Particle.HAPPY_VILLAGER, Particle.FLAME, Particle.SOUL_FIRE_FLAME};
        for (int i = 0; i < 3; i++) {
            weight(weights[i]);
            scan();
            // seen is the world's live list, and the tail from index i must hold exactly one new
            // particle per scan.
            assertEquals(List.of(expected[i]), seen.subList(i, seen.size()));
        }
        plugin.getParticleEffectsManager().setEnabled(false);
        assertTrue(scan().contains("§c1 §f"));
        // With effects off the scan still flags but adds nothing, so the list stays at three.
        assertEquals(3, seen.size());
    }

    @Test
    void webhookPostsJsonOffTheMainThread() throws Exception {
        answer = "";
        // The server holds its answer until countDown, so the post cannot finish during the tick.
        gate = new CountDownLatch(1);
        start("alerts:\n  discord-webhook: true\ndiscord:\n  webhook-url: " + serve() + "hook");
        players();
        dupe();
        scan();
        host.tick();
        gate.countDown();
        host.awaitAsync();
        assertEquals(1, requests.size());
        // The body is JSON with one content field naming the player, the item and a 90%
        // confidence.
        assertTrue(requests.get(0).matches("application/json \\{\"content\": \".*Player: Alice.*DIAMOND_SWORD.*90%\"}"), requests.get(0));
        // A post from the main thread would time out while the answer waits for the gate.
        assertFalse(host.getLog().toString().contains("webhook failed"));
    }

    @Test
    void scanAllRunsInBatchesAndReportsTotals() throws Exception {
        // A batch size of 2 splits the five players into three batches.
        start("scanner:\n  batch-size: 2");
        players();
        for (String name : List.of("C", "D", "E")) host.addPlayer(name);
        dupe();
        List<String> out = host.console("antidupe scanall");
        assertTrue(out.get(0).contains("§c5 §fplayers"));
        host.tick(2);
        // Two ticks in, the first scan is still running, so a second request is refused.
        assertTrue(host.console("antidupe scanall").get(0).contains("already running"));
        host.tick();
        // One more tick finishes it; the summary counts all five players and Alice's sword, which
        // is also quarantined.
        assertTrue(String.join("", host.consoleOutput()).contains("§c5 §fplayers scanned, §c1 §fsuspicious"));
        assertFalse(plugin.getBatchScanner().isScanning());
        assertNull(alice.getInventory().getItem(0));
    }

    @Test
    void statsCountOnlineInventories() throws Exception {
        start();
        players();
        alice.getInventory().addItem(new ItemStack(Material.DIAMOND, 5), new ItemStack(Material.DIAMOND_SWORD));
        bob.getInventory().addItem(new ItemStack(Material.DIRT, 10));
        String out = String.join("\n", host.console("antidupe stats"));
        // Totals: Alice's 5 diamonds and 1 sword plus Bob's 10 dirt make 16; the 6 valuable ones
        // exclude the dirt; the top list runs DIRT 10 before DIAMOND 5, by count.
        for (String s : List.of("players: §c2", "Total items: §c16", "Valuable items: §c6", "DIRT: §c10\n  §c▸ §fDIAMOND: §c5")) {
            assertTrue(out.contains(s), out);
        }
    }

    @Test
    void updateCheckOnEnableAndAdminJoin() throws Exception {
        String url = serve();
        for (String latest : List.of("1.0.1", "1.0.0")) {
            answer = latest + "\n";
            // Each round starts a fresh host whose enable-time check asks the server, finished by
            // tick plus awaitAsync.
            start("update-checker:\n  url: " + url);
            host.tick();
            host.awaitAsync();
            StubPlayer admin = host.addPlayer("Admin");
            admin.setOp(true);
            host.fire(new PlayerJoinEvent(admin, ""));
            // The admin notice comes after a join delay; 41 ticks pass it, then the async check
            // and its main-thread reply are run.
            host.tick(41);
            host.awaitAsync();
            host.tick();
            boolean newer = latest.equals("1.0.1");
            String log = host.getLog().toString();
            assertEquals(newer, log.contains("new version"));
            assertEquals(newer, log.contains("available: 1.0.1 (current: 1.0.0)"));
            List<String> told = admin.getMessages();
            // With 1.0.1 newer than 1.0.0 the admin gets three lines, the second naming the
            // latest; an equal version gives none.
            assertEquals(newer ? 3 : 0, told.size());
            assertTrue(!newer || told.get(1).endsWith("§eLatest: §a1.0.1"));
            host.stop();
        }
        // host was stopped in the loop, so null keeps stopHost from stopping it again.
        host = null;
    }

    @Test
    void versionsCompareNumericallyByPart() {
        // Only the comparison is used, so no plugin is passed.
        UpdateChecker checker = new UpdateChecker(null, 0);
        // Parts compare as numbers, so 10 is above 9; missing parts count as zero ("1.0" vs
        // "1.0.0" is no update) and "-SNAPSHOT" does not count against a version.
        assertTrue(checker.isUpdateAvailable("1.9", "1.10"));
        assertTrue(checker.isUpdateAvailable("1.0", "1.0.1"));
        assertTrue(checker.isUpdateAvailable("1.0.0-SNAPSHOT", "1.0.1"));
        assertFalse(checker.isUpdateAvailable("2.0", "1.9.9"));
        assertFalse(checker.isUpdateAvailable("1.0.0", "1.0"));
        assertFalse(checker.isUpdateAvailable("1.0.0-SNAPSHOT", "1.0.0"));
    }

    @Test
    void messagesComeFromTheDataFolderFile() throws Exception {
        start();
        File file = new File(plugin.getDataFolder(), "messages.yml");
        // Without a messages.yml edit the reply uses the bundled prefix.
        assertTrue(host.console("antidupe reload").contains("§c§lItemCheck §f§l→ §aConfiguration reloaded."));
        Files.writeString(file.toPath(), "prefix: '&a'\nreloaded: '{prefix}Done'\n");
        // '&' codes become '§' and {prefix} is replaced, so '{prefix}Done' gives "§aDone"; the
        // second output line is the message.
        assertEquals(List.of("§aDone"), host.console("antidupe reload").subList(1, 2));
        assertEquals("§a§fCommands:", host.console("antidupe help").get(0));
    }

    @Test
    void missingPrefixComesFromTheBundledFile() throws Exception {
        start();
        Files.writeString(new File(plugin.getDataFolder(), "messages.yml").toPath(), "reloaded: '{prefix}Done'\n");
        // The file lacks prefix, so {prefix} is filled from the bundled messages.
        assertEquals(List.of("§c§lItemCheck §f§l→ Done"), host.console("antidupe reload").subList(1, 2));
    }
}
