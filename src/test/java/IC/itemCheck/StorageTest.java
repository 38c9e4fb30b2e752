/*
 * Runs one persistence check against both the FILE and MYSQL storage types: a player joins holding
 * a diamond sword and ticks pass. After a plugin restart, the stored player name, the grace end
 * time and the sword's item record (material, owner, source) must match the values read before it.
 */
package IC.itemCheck;

import static org.junit.jupiter.api.Assertions.assertEquals;

import IC.itemCheck.storage.DataStorage;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import stubhost.StubPlayer;

class StorageTest extends PluginTestBase {

    @ParameterizedTest
    @ValueSource(strings = {"FILE", "MYSQL"})
    void playerDataAndItemRecordsSurviveRestart(String type) throws Exception {
        start("storage:\n  type: " + type + "\n  mysql:\n    host: 127.0.0.1\n    port: 3306\n"
                + "    database: itemcheck\n    username: itemcheck\n    password: itemcheck");
        // A random suffix gives each run a fresh player name, so rows left in a shared database by
        // earlier runs cannot match.
        String name = "P" + UUID.randomUUID().toString().substring(0, 8);
        StubPlayer p = host.addPlayer(name);
        p.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        host.tick(60);
        String id = plugin.getItemIDManager().getItemId(p.getInventory().getItem(0));
        long grace = plugin.getDataStorage().getPlayerData(p.getUniqueId()).getGraceEndTime();

        restart();
        DataStorage.PlayerData data = plugin.getDataStorage().getPlayerData(p.getUniqueId());
        assertEquals(name, data.getPlayerName());
        assertEquals(grace, data.getGraceEndTime());
        DataStorage.ItemRecord record = plugin.getDataStorage().getItemRecord(id);
        assertEquals("DIAMOND_SWORD", record.getMaterial());
        assertEquals(p.getUniqueId(), record.getOwner());
        assertEquals("EXISTING_INVENTORY", record.getSource());
    }
}
