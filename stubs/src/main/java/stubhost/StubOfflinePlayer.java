// Stand-in server host: a player who is not online; see README.
package stubhost;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StubOfflinePlayer implements OfflinePlayer {

    private final Host host;
    private final String name;
    private final UUID uuid;
    private final boolean playedBefore;

    public StubOfflinePlayer(Host host, String name, UUID uuid, boolean playedBefore) {
        this.host = host;
        this.name = name;
        this.uuid = uuid;
        this.playedBefore = playedBefore;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return getPlayer() != null;
    }

    @Override
    public Player getPlayer() {
        return host.getPlayer(uuid);
    }

    @Override
    public boolean hasPlayedBefore() {
        // Fixed when built, whereas Bukkit checks the server's stored player data on each call.
        return playedBefore;
    }
}
