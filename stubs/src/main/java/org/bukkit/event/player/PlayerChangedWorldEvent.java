// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerChangedWorldEvent); see README.
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {

    /** The world left is not kept: nothing reads it. */
    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
    }
}
