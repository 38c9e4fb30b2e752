/*
 * Checks that one suspicious-activity report reaches op admins in chat, plays them a sound, writes
 * a console warning and posts to a Discord webhook, with each channel switchable in the alerts
 * config. run() builds the whole scene: a local HTTP server that queues every request body, a
 * plugin whose webhook URL points at that server, an op admin and a player Alice, then one report
 * on Alice. Every test must call run() first, because stopServer() runs after each test and stops
 * the server that run() created.
 */
package IC.itemCheck;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import stubhost.StubPlayer;

class AlertTest extends PluginTestBase {

    HttpServer server;
    BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    StubPlayer admin, alice;

    void run(String alerts) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request body goes into the queue as a string, and the reply is 204 with length -1,
        // meaning no body.
        server.createContext("/", x -> {
            posts.add(new String(x.getRequestBody().readAllBytes()));
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        server.start();
        start("alerts:\n" + alerts, "discord:\n  webhook-url: http://127.0.0.1:" + server.getAddress().getPort() + "/hook");
        admin = host.addPlayer("Admin");
        admin.setOp(true);
        alice = host.addPlayer("Alice");
        plugin.getDetectionEngine().reportSuspiciousActivity(alice, "Odd trade", 0.5, new ItemStack(Material.DIAMOND));
        // The tick runs the work the report scheduled on the main thread, and awaitAsync waits for
        // the async webhook post before anything is asserted.
        host.tick();
        host.awaitAsync();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    /**
     * The report passes 0.5, which the console line shows as 50%.
     */
    boolean logged() {
        return host.getLog().stream().anyMatch(l -> l.contains("[WARNING] [ItemCheck] Alert: Alice - Odd trade [DIAMOND] (confidence: 50%)"));
    }

    @Test
    void reportAlertsAdminsConsoleSoundAndDiscord() throws Exception {
        run("  discord-webhook: true");
        // Only the op gets the alert; Alice, the reported player, gets no message.
        assertEquals("§c[ItemCheck] §fAlice §7- §cOdd trade [DIAMOND] §7(confidence: §f50%§7)", admin.getMessages().get(0));
        assertTrue(alice.getMessages().isEmpty());
        assertEquals(Sound.BLOCK_NOTE_BLOCK_PLING, admin.getSounds().get(0));
        assertTrue(logged());
        // Up to 5 s is allowed because the post is sent off the main thread; the literal \\n
        // checks for an escaped newline inside the JSON string.
        String post = posts.poll(5000, MILLISECONDS);
        assertTrue(post.startsWith("{\"content\": \"") && post.contains("Player: Alice\\nReason: Odd trade [DIAMOND]"), post);
    }

    @Test
    void eachAlertChannelFollowsItsSetting() throws Exception {
        // discord-webhook is left out here, and the 200 ms poll returning null shows that no post
        // is made.
        run("  sound-effects: false\n  console-logging: false");
        assertEquals(1, admin.getMessages().size());
        assertTrue(admin.getSounds().isEmpty());
        assertFalse(logged());
        assertNull(posts.poll(200, MILLISECONDS));
        // The setting is changed without a reload, yet the second report, made without an item,
        // adds no admin message.
        plugin.getConfig().set("alerts.admin-alerts", false);
        plugin.getDetectionEngine().reportSuspiciousActivity(alice, "Odd trade", 0.5);
        assertEquals(1, admin.getMessages().size());
    }
}
