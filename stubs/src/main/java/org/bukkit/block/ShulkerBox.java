// Stand-in for the Bukkit API (org.bukkit.block.ShulkerBox); see README.
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
