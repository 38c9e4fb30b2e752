/*
 * Reads the server's Bukkit version string once, when the class loads, and matches it by substring
 * to a fixed list of 1.20 and 1.21 releases. The matched release is cached and used by the static
 * queries, the summary string and the startup log message. Version comparisons look only at the 20
 * or 21 part, so patch releases within one line count as equal.
 */
package IC.itemCheck.utils;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class VersionCompatibility {

    private static final String SERVER_VERSION;
    private static final String BUKKIT_VERSION;

    static {
        SERVER_VERSION = Bukkit.getVersion();
        BUKKIT_VERSION = Bukkit.getBukkitVersion();
    }

    /**
     * The majorVersion field holds the second number of the release (20 for 1.20.4), and UNKNOWN
     * holds 0.
     */
    public enum MinecraftVersion {
        V1_20(20, "1.20"),
        V1_20_1(20, "1.20.1"),
        V1_20_2(20, "1.20.2"),
        V1_20_3(20, "1.20.3"),
        V1_20_4(20, "1.20.4"),
        V1_20_5(20, "1.20.5"),
        V1_20_6(20, "1.20.6"),
        V1_21(21, "1.21"),
        V1_21_1(21, "1.21.1"),
        V1_21_2(21, "1.21.2"),
        V1_21_3(21, "1.21.3"),
        V1_21_4(21, "1.21.4"),
        V1_21_5(21, "1.21.5"),
        V1_21_6(21, "1.21.6"),
        V1_21_7(21, "1.21.7"),
        V1_21_8(21, "1.21.8"),
        V1_21_9(21, "1.21.9"),
        UNKNOWN(0, "Unknown");

        private final int majorVersion;
        private final String versionString;

        MinecraftVersion(int majorVersion, String versionString) {
            this.majorVersion = majorVersion;
            this.versionString = versionString;
        }

        public int getMajorVersion() {
            return majorVersion;
        }

        public String getVersionString() {
            return versionString;
        }

        /**
         * Patch numbers are ignored here: V1_20.isAtLeast(V1_20_6) is true, and UNKNOWN (0) is at
         * least nothing except UNKNOWN itself.
         */
        public boolean isAtLeast(MinecraftVersion version) {
            return this.majorVersion >= version.majorVersion;
        }
    }

    /**
     * Java initializes statics in source order, so the static block above has already set
     * BUKKIT_VERSION when this runs. Moving this field above that block would make detectVersion
     * read null.
     */
    private static MinecraftVersion detectedVersion = detectVersion();

    private static MinecraftVersion detectVersion() {
        String version = BUKKIT_VERSION;

        // More specific versions are checked first, since "1.21" also matches "1.21.x"
        if (version.contains("1.21.9")) return MinecraftVersion.V1_21_9;
        if (version.contains("1.21.8")) return MinecraftVersion.V1_21_8;
        if (version.contains("1.21.7")) return MinecraftVersion.V1_21_7;
        if (version.contains("1.21.6")) return MinecraftVersion.V1_21_6;
        if (version.contains("1.21.5")) return MinecraftVersion.V1_21_5;
        if (version.contains("1.21.4")) return MinecraftVersion.V1_21_4;
        if (version.contains("1.21.3")) return MinecraftVersion.V1_21_3;
        if (version.contains("1.21.2")) return MinecraftVersion.V1_21_2;
        if (version.contains("1.21.1")) return MinecraftVersion.V1_21_1;
        // contains() also matches suffixed strings, so "1.21-R0.1-SNAPSHOT" resolves to V1_21.
        if (version.contains("1.21")) return MinecraftVersion.V1_21;

        if (version.contains("1.20.6")) return MinecraftVersion.V1_20_6;
        if (version.contains("1.20.5")) return MinecraftVersion.V1_20_5;
        if (version.contains("1.20.4")) return MinecraftVersion.V1_20_4;
        if (version.contains("1.20.3")) return MinecraftVersion.V1_20_3;
        if (version.contains("1.20.2")) return MinecraftVersion.V1_20_2;
        if (version.contains("1.20.1")) return MinecraftVersion.V1_20_1;
        if (version.contains("1.20")) return MinecraftVersion.V1_20;

        // Any string that names neither line, such as 1.19.4, ends up here.
        return MinecraftVersion.UNKNOWN;
    }

    public static MinecraftVersion getServerVersion() {
        return detectedVersion;
    }

    public static boolean isVersion(MinecraftVersion version) {
        // Unlike isAtLeast, this needs the exact patch release, since enum constants are compared
        // by identity.
        return detectedVersion == version;
    }

    public static boolean isAtLeast(MinecraftVersion version) {
        return detectedVersion.isAtLeast(version);
    }

    public static boolean is1_20() {
        return detectedVersion.getMajorVersion() == 20;
    }

    public static boolean is1_21() {
        return detectedVersion.getMajorVersion() == 21;
    }

    public static boolean isSupported() {
        // UNKNOWN fails both line checks, and so does any release outside 1.20 and 1.21.
        return detectedVersion != MinecraftVersion.UNKNOWN && (is1_20() || is1_21());
    }

    public static String getVersionInfo() {
        // For example: "Detected: 1.21.4 (Bukkit: 1.21.4-R0.1-SNAPSHOT)".
        return "Detected: " + detectedVersion.getVersionString() + " (Bukkit: " + BUKKIT_VERSION + ")";
    }

    /**
     * This only logs a message and never stops the plugin, so callers must decide for themselves
     * whether to continue.
     */
    public static void checkCompatibility(Plugin plugin) {
        if (!isSupported()) {
            plugin.getLogger().warning("========================================");
            plugin.getLogger().warning("WARNING: Unsupported Minecraft version!");
            plugin.getLogger().warning("Detected version: " + detectedVersion.getVersionString());
            // This text is written out by hand, so it must be edited whenever constants are added
            // to MinecraftVersion.
            plugin.getLogger().warning("Supported versions: 1.20 - 1.21.9");
            plugin.getLogger().warning("Plugin may not work correctly!");
            plugin.getLogger().warning("========================================");
        } else {
            plugin.getLogger().info("Running on " + detectedVersion.getVersionString() + " - Compatible!");
        }
    }
}
