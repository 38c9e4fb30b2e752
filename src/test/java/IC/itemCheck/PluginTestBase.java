package IC.itemCheck;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import stubhost.Host;

/**
 * Runs the plugin in the stand-in host as a server does: config.yml written to the data folder,
 * then onLoad and onEnable. The update check points at a closed local port unless a test sets it.
 */
abstract class PluginTestBase {

    @TempDir
    File serverDir;
    Host host;
    ItemCheck plugin;

    /** Starts a host and enables the plugin with these config.yml lines over the bundled defaults. */
    ItemCheck start(String... configLines) throws IOException {
        host = new Host(serverDir);
        writeConfig(configLines);
        plugin = (ItemCheck) host.loadPlugin();
        host.enable(plugin);
        return plugin;
    }

    /** Disables the plugin and enables a new instance on the same data folder. */
    ItemCheck restart() {
        host.stop();
        host = new Host(serverDir);
        plugin = (ItemCheck) host.loadPlugin();
        host.enable(plugin);
        return plugin;
    }

    void writeConfig(String... configLines) throws IOException {
        File dataFolder = new File(serverDir, "plugins/ItemCheck");
        dataFolder.mkdirs();
        String yaml = String.join("\n", configLines) + "\n";
        if (!yaml.contains("update-checker:")) {
            yaml += "update-checker:\n  url: http://127.0.0.1:9/\n";
        }
        Files.writeString(new File(dataFolder, "config.yml").toPath(), yaml);
    }

    @AfterEach
    void stopHost() {
        if (host != null) {
            host.stop();
        }
    }
}
