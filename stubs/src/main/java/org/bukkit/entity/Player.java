// Stand-in for the Bukkit API (org.bukkit.entity.Player); see README.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {

    String getDisplayName();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void updateInventory();
}
