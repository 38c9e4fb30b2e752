// Stand-in server host: a mob (or player) in a StubWorld; see README.
package stubhost;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class StubLivingEntity extends StubEntity implements LivingEntity {

    public StubLivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    /** Nothing kills entities here, so there is never a killer. */
    @Override
    public Player getKiller() {
        return null;
    }
}
