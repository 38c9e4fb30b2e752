// Stand-in for the Bukkit API (org.bukkit.GameMode); see README.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    CREATIVE,
    ADVENTURE,
    SPECTATOR
}
