// Stand-in for the Bukkit API (org.bukkit.entity.EntityType); see README.
package org.bukkit.entity;

public enum EntityType {
    ITEM,
    PLAYER,
    SHEEP,
    VILLAGER,
    ZOMBIE
}
