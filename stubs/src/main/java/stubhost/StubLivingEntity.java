// Stand-in server host: a mob (or player) in a StubWorld; see README.
package stubhost;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class StubLivingEntity extends StubEntity implements LivingEntity {

    private volatile Player killer;

    public StubLivingEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    /** Test hook: the player credited with the kill. */
    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
