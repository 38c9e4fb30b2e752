// Stand-in for the Bukkit API: the persistent data container behind item metas; see README.
package stubhost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Keeps primitive values (String, Long, Byte), so copying the map copies the data. */
public class StubPersistentDataContainer implements PersistentDataContainer {

    private static final String CODES = "SLB";
    private static final Class<?>[] CLASSES = {String.class, Long.class, Byte.class};

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StubPersistentDataContainer() {
    }

    public StubPersistentDataContainer(StubPersistentDataContainer other) {
        values.putAll(other.values);
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (key == null || type == null || value == null) throw new IllegalArgumentException("null key, type or value");
        values.put(key, type.toPrimitive(value));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getPrimitiveType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value == null) return null;
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The value at " + key + " is a " + value.getClass().getSimpleName()
                    + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value));
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** For YAML: each value as "code:text", the code naming its primitive type. */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<NamespacedKey, Object> e : values.entrySet()) {
            // A value whose primitive type is not String, Long or Byte, such as an Integer, Double
            // or byte array, is left out of the map here, whereas Bukkit serializes every type the
            // container holds.
            for (int i = 0; i < CLASSES.length; i++) {
                if (CLASSES[i].isInstance(e.getValue())) {
                    out.put(e.getKey().toString(), CODES.charAt(i) + ":" + e.getValue());
                }
            }
        }
        return out;
    }

    public void load(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            NamespacedKey key = NamespacedKey.fromString(String.valueOf(e.getKey()));
            String text = String.valueOf(e.getValue());
            if (key == null || text.length() < 2) continue;
            String v = text.substring(2);
            switch (text.charAt(0)) {
                case 'S': values.put(key, v); break;
                case 'L': values.put(key, Long.parseLong(v)); break;
                case 'B': values.put(key, Byte.parseByte(v)); break;
                default: break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StubPersistentDataContainer && values.equals(((StubPersistentDataContainer) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
