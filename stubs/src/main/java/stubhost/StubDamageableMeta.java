// Stand-in for the Bukkit API: item meta of items with durability (org.bukkit.inventory.meta.Damageable); see README.
package stubhost;

import java.util.Map;

import org.bukkit.inventory.meta.Damageable;

public class StubDamageableMeta extends StubItemMeta implements Damageable {

    private int damage;

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && damage == 0;
    }

    @Override
    public void copyTo(StubItemMeta target) {
        super.copyTo(target);
        if (target instanceof StubDamageableMeta) ((StubDamageableMeta) target).damage = damage;
    }

    @Override
    public StubDamageableMeta clone() {
        return (StubDamageableMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (damage > 0) out.put("Damage", damage);
        return out;
    }

    @Override
    public void load(Map<?, ?> map) {
        super.load(map);
        if (map.get("Damage") instanceof Number) damage = ((Number) map.get("Damage")).intValue();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && damage == ((StubDamageableMeta) o).damage;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + damage;
    }
}
