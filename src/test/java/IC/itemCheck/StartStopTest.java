/*
 * Checks the plugin's lifecycle: after start the packet library is enabled and the enable message
 * is logged, console help lists the scanall command, and stopping the host with a player online
 * logs the disable message and leaves config.yml and players.yml in the data folder.
 */
package IC.itemCheck;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartStopTest extends PluginTestBase {

    @Test
    void enablesAnswersHelpAndSavesOnStop() throws Exception {
        start();
        assertTrue(plugin.isPacketEventsEnabled());
        assertTrue(host.consoleOutput().stream().anyMatch(line -> line.contains("Plugin enabled - Version 1.0.0")));

        List<String> help = host.console("antidupe help");
        assertTrue(String.join("\n", help).contains("/antidupe scanall"));

        host.addPlayer("Alice");
        host.stop();
        assertTrue(host.consoleOutput().stream().anyMatch(line -> line.contains("Plugin disabled")));
        File dataFolder = new File(serverDir, "plugins/ItemCheck");
        assertTrue(new File(dataFolder, "config.yml").isFile());
        assertTrue(new File(dataFolder, "players.yml").isFile());
        host = null;
    }
}
