// Stand-in for the Bukkit API (org.bukkit.Particle); see README.
package org.bukkit;

public enum Particle {
    FLAME,
    HAPPY_VILLAGER,
    SOUL_FIRE_FLAME
}
