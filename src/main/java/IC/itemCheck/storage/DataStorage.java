/*
 * Caches player data and item records in two concurrent maps and loads missing entries lazily from
 * the chosen backend: YAML files for FILE, a JDBC MySQL connection for MYSQL. A found entry is
 * loaded once and then served from the cache, but an unknown item ID is looked up again on every
 * call. The save methods only change the cache, and nothing reaches disk or the database until
 * saveAll writes every cached entry. The load methods, saveAll and close synchronize on the
 * instance, so a save does not interleave with a load or with closing the connection.
 */
package IC.itemCheck.storage;

import IC.itemCheck.ItemCheck;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Player data and item records, cached in memory and written by saveAll. FILE keeps players.yml
 * and items.yml in the data folder; MYSQL keeps two tables. Storage access is synchronized, as
 * saveAll runs on an async task.
 */
public class DataStorage {

    public enum StorageType {
        FILE,
        MYSQL
    }

    /**
     * Upsert keyed by the uuid primary key, so saving the same player again updates the row
     * instead of failing on a duplicate; ON DUPLICATE KEY UPDATE is MySQL syntax.
     */
    private static final String UPSERT_PLAYER = "INSERT INTO itemcheck_players (uuid, name, last_seen, grace_end, flags) "
            + "VALUES (?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE name = VALUES(name), last_seen = VALUES(last_seen), "
            + "grace_end = VALUES(grace_end), flags = VALUES(flags)";
    /**
     * The same upsert for items, keyed by the item ID; every column is overwritten, created
     * included.
     */
    private static final String UPSERT_ITEM = "INSERT INTO itemcheck_items (id, material, custom_name, created, "
            + "last_seen, owner, source, legitimate, flags) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE "
            + "material = VALUES(material), custom_name = VALUES(custom_name), created = VALUES(created), "
            + "last_seen = VALUES(last_seen), owner = VALUES(owner), source = VALUES(source), "
            + "legitimate = VALUES(legitimate), flags = VALUES(flags)";

    private final ItemCheck plugin;
    private final StorageType type;
    /**
     * These maps are the working copy; no method here removes entries, so saveAll writes every
     * player and item cached since startup.
     */
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();
    private final Map<String, ItemRecord> items = new ConcurrentHashMap<>();

    // FILE
    private File playersFile;
    private File itemsFile;
    /**
     * Loaded once in the constructor and kept in memory; saveAll sets values into these documents
     * and writes them back whole.
     */
    private YamlConfiguration playersYaml;
    private YamlConfiguration itemsYaml;

    // MYSQL
    private Connection connection;

    public DataStorage(ItemCheck plugin, StorageType type) {
        this.plugin = plugin;
        this.type = type;

        // A failed connect leaves connection null instead of throwing, so construction still
        // succeeds.
        if (type == StorageType.MYSQL) {
            connect();
        } else {
            // The folder is created first so the later save has somewhere to write; a missing file
            // loads as an empty document.
            plugin.getDataFolder().mkdirs();
            playersFile = new File(plugin.getDataFolder(), "players.yml");
            itemsFile = new File(plugin.getDataFolder(), "items.yml");
            playersYaml = YamlConfiguration.loadConfiguration(playersFile);
            itemsYaml = YamlConfiguration.loadConfiguration(itemsFile);
        }
    }

    /**
     * Builds the JDBC URL from config, with localhost:3306/itemcheck as the default, then creates
     * both tables if they are absent so loads and upserts find them on first use.
     */
    private void connect() {
        String url = "jdbc:mysql://" + plugin.getConfig().getString("storage.mysql.host", "localhost") + ":"
                + plugin.getConfig().getInt("storage.mysql.port", 3306) + "/"
                + plugin.getConfig().getString("storage.mysql.database", "itemcheck");
        try {
            connection = DriverManager.getConnection(url,
                    plugin.getConfig().getString("storage.mysql.username", "itemcheck"),
                    plugin.getConfig().getString("storage.mysql.password", ""));
            try (Statement statement = connection.createStatement()) {
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS itemcheck_players (uuid VARCHAR(36) PRIMARY KEY, "
                        + "name VARCHAR(64), last_seen BIGINT, grace_end BIGINT, flags INT)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS itemcheck_items (id VARCHAR(64) PRIMARY KEY, "
                        + "material VARCHAR(64), custom_name TEXT, created BIGINT, last_seen BIGINT, owner VARCHAR(36), "
                        + "source VARCHAR(64), legitimate BOOLEAN, flags INT)");
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not connect to MySQL at " + url + ": " + e.getMessage());
        }
    }

    /**
     * Never null: the cached data, else the stored data, else new data.
     */
    public PlayerData getPlayerData(UUID playerId) {
        // computeIfAbsent runs loadPlayerData only on a cache miss and keeps the result, so
        // callers change the same instance that saveAll later writes.
        return players.computeIfAbsent(playerId, this::loadPlayerData);
    }

    public void savePlayerData(UUID playerId, PlayerData data) {
        // Replaces the cached entry only; storage is written by saveAll.
        players.put(playerId, data);
    }

    /**
     * The cached or stored record, or null when the ID is unknown.
     */
    public ItemRecord getItemRecord(String itemId) {
        // When loadItemRecord returns null, computeIfAbsent stores nothing, so an unknown ID is
        // looked up in storage again on the next call.
        return items.computeIfAbsent(itemId, this::loadItemRecord);
    }

    public void saveItemRecord(String itemId, ItemRecord record) {
        items.put(itemId, record);
    }

    /**
     * A player with no stored entry gets zeroed fields and a null name. The same happens when
     * MySQL is unavailable or the query fails, except that a query failure is also logged.
     */
    private synchronized PlayerData loadPlayerData(UUID playerId) {
        PlayerData data = new PlayerData();
        if (type == StorageType.FILE) {
            ConfigurationSection section = playersYaml.getConfigurationSection(playerId.toString());
            if (section != null) {
                data.playerName = section.getString("name");
                // getLong and getInt return 0 for missing keys, so a partly written section still
                // loads.
                data.lastSeen = section.getLong("last-seen");
                data.graceEndTime = section.getLong("grace-end");
                data.flagCount = section.getInt("flags");
            }
            return data;
        }

        if (connection == null) return data;
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT name, last_seen, grace_end, flags FROM itemcheck_players WHERE uuid = ?")) {
            statement.setString(1, playerId.toString());
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    data.playerName = rs.getString("name");
                    data.lastSeen = rs.getLong("last_seen");
                    data.graceEndTime = rs.getLong("grace_end");
                    data.flagCount = rs.getInt("flags");
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not load player data " + playerId + ": " + e.getMessage());
        }
        return data;
    }

    /**
     * Returns null for an unknown ID, a missing connection or a query error, which keeps such IDs
     * out of the cache.
     */
    private synchronized ItemRecord loadItemRecord(String itemId) {
        if (type == StorageType.FILE) {
            ConfigurationSection section = itemsYaml.getConfigurationSection(itemId);
            if (section == null) return null;
            String owner = section.getString("owner");
            // The owner is stored as a UUID string, or left out when there is none, and is parsed
            // back here.
            return new ItemRecord(section.getString("material"), section.getString("custom-name"),
                    section.getLong("created"), section.getLong("last-seen"),
                    owner != null ? UUID.fromString(owner) : null, section.getString("source"),
                    section.getBoolean("legitimate"), section.getInt("flags"));
        }

        if (connection == null) return null;
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT material, custom_name, created, last_seen, owner, source, legitimate, flags "
                        + "FROM itemcheck_items WHERE id = ?")) {
            statement.setString(1, itemId);
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) return null;
                String owner = rs.getString("owner");
                return new ItemRecord(rs.getString("material"), rs.getString("custom_name"),
                        rs.getLong("created"), rs.getLong("last_seen"),
                        owner != null ? UUID.fromString(owner) : null, rs.getString("source"),
                        rs.getBoolean("legitimate"), rs.getInt("flags"));
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not load item record " + itemId + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Writes every cached player and item entry.
     */
    public synchronized void saveAll() {
        // Sets every cached entry into the in-memory YAML documents and saves both files. Entries
        // in the files that were never cached are kept, because the documents hold everything
        // loaded at startup.
        if (type == StorageType.FILE) {
            for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
                String path = entry.getKey().toString();
                PlayerData data = entry.getValue();
                playersYaml.set(path + ".name", data.playerName);
                playersYaml.set(path + ".last-seen", data.lastSeen);
                playersYaml.set(path + ".grace-end", data.graceEndTime);
                playersYaml.set(path + ".flags", data.flagCount);
            }
            for (Map.Entry<String, ItemRecord> entry : items.entrySet()) {
                String path = entry.getKey();
                ItemRecord record = entry.getValue();
                itemsYaml.set(path + ".material", record.material);
                itemsYaml.set(path + ".custom-name", record.customName);
                itemsYaml.set(path + ".created", record.created);
                itemsYaml.set(path + ".last-seen", record.lastSeen);
                // Setting null removes the key, which matches the null check when loading.
                itemsYaml.set(path + ".owner", record.owner != null ? record.owner.toString() : null);
                itemsYaml.set(path + ".source", record.source);
                itemsYaml.set(path + ".legitimate", record.legitimate);
                itemsYaml.set(path + ".flags", record.flagCount);
            }
            try {
                playersYaml.save(playersFile);
                itemsYaml.save(itemsFile);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save data files: " + e.getMessage());
            }
            return;
        }

        if (connection == null) {
            plugin.getLogger().warning("MySQL is not connected; data was not saved");
            return;
        }
        // Both statements are prepared once and every entry is added to a batch, so the whole
        // cache goes out in two executeBatch calls; a failure in the player batch skips the item
        // batch.
        try (PreparedStatement playerStatement = connection.prepareStatement(UPSERT_PLAYER);
             PreparedStatement itemStatement = connection.prepareStatement(UPSERT_ITEM)) {
            for (Map.Entry<UUID, PlayerData> entry : players.entrySet()) {
                PlayerData data = entry.getValue();
                playerStatement.setString(1, entry.getKey().toString());
                playerStatement.setString(2, data.playerName);
                playerStatement.setLong(3, data.lastSeen);
                playerStatement.setLong(4, data.graceEndTime);
                playerStatement.setInt(5, data.flagCount);
                playerStatement.addBatch();
            }
            playerStatement.executeBatch();

            for (Map.Entry<String, ItemRecord> entry : items.entrySet()) {
                ItemRecord record = entry.getValue();
                itemStatement.setString(1, entry.getKey());
                itemStatement.setString(2, record.material);
                itemStatement.setString(3, record.customName);
                itemStatement.setLong(4, record.created);
                itemStatement.setLong(5, record.lastSeen);
                itemStatement.setString(6, record.owner != null ? record.owner.toString() : null);
                itemStatement.setString(7, record.source);
                itemStatement.setBoolean(8, record.legitimate);
                itemStatement.setInt(9, record.flagCount);
                itemStatement.addBatch();
            }
            itemStatement.executeBatch();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not save data to MySQL: " + e.getMessage());
        }
    }

    /**
     * Releases the database connection. Saving is left to saveAll, which onDisable calls first
     * unless storage.save-registered-items is false.
     */
    public synchronized void close() {
        if (connection == null) return;
        try {
            connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close MySQL connection: " + e.getMessage());
        }
        // Cleared so that later loads and saveAll take their null-connection paths instead of
        // using a closed connection.
        connection = null;
    }

    public static class PlayerData {
        private String playerName;
        private long lastSeen;
        private long graceEndTime;
        private int flagCount;

        public String getPlayerName() {
            return playerName;
        }

        public void setPlayerName(String playerName) {
            this.playerName = playerName;
        }

        public long getLastSeen() {
            return lastSeen;
        }

        public void setLastSeen(long lastSeen) {
            this.lastSeen = lastSeen;
        }

        public long getGraceEndTime() {
            return graceEndTime;
        }

        public void setGraceEndTime(long graceEndTime) {
            this.graceEndTime = graceEndTime;
        }

        /**
         * With graceEndTime 0, as for a new player, the period is already over.
         */
        public boolean isInGracePeriod() {
            return System.currentTimeMillis() < graceEndTime;
        }

        public int getFlagCount() {
            return flagCount;
        }

        /**
         * Changes only the cached object; the count reaches storage on the next saveAll.
         */
        public void incrementFlags() {
            flagCount++;
        }
    }

    /**
     * All fields but lastSeen are fixed at construction; saveAll reads the private fields
     * directly, since it is in the enclosing class.
     */
    public static class ItemRecord {
        private final String material;
        private final String customName;
        private final long created;
        /**
         * The only mutable field, so a new sighting can be recorded without rebuilding the record.
         */
        private long lastSeen;
        private final UUID owner;
        private final String source;
        private final boolean legitimate;
        private final int flagCount;

        public ItemRecord(String material, String customName, long created, long lastSeen, UUID owner,
                          String source, boolean legitimate, int flagCount) {
            this.material = material;
            this.customName = customName;
            this.created = created;
            this.lastSeen = lastSeen;
            this.owner = owner;
            this.source = source;
            this.legitimate = legitimate;
            this.flagCount = flagCount;
        }

        public String getMaterial() {
            return material;
        }

        public void setLastSeen(long lastSeen) {
            this.lastSeen = lastSeen;
        }

        public UUID getOwner() {
            return owner;
        }

        public String getSource() {
            return source;
        }
    }
}
