// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataAdapterContext); see README.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {

    PersistentDataContainer newPersistentDataContainer();
}
