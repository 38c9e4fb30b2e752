// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataHolder); see README.
package org.bukkit.persistence;

public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
