// Stand-in server host: a mob (or player) in a StubWorld; see README.
package stubhost;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class StubLivingEntity extends StubEntity implements LivingEntity {

    private volatile Player killer;

    public StubLivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    /** The player credited with the kill, as a server sets it when a player deals the last blow. */
    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
