// Stand-in server host: an entity in a StubWorld; see README.
package stubhost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

public class StubEntity implements Entity {

    private final EntityType type;
    private final Location location;
    private volatile boolean removed;
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();

    /** The entity is not in its world until the world adds it (StubWorld does). */
    public StubEntity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Entities do not move here, so the velocity is not kept. */
    @Override
    public void setVelocity(Vector velocity) {
    }

    @Override
    public void remove() {
        removed = true;
        ((StubWorld) getWorld()).entities.remove(this);
    }

    @Override
    public boolean isValid() {
        // True until remove is called, even before the world adds the entity, while on a server an
        // entity that has died or was never added to a world is not valid.
        return !removed;
    }

    @Override
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    @Override
    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    @Override
    public boolean hasMetadata(String key) {
        return !metadata.getOrDefault(key, List.of()).isEmpty();
    }
}
