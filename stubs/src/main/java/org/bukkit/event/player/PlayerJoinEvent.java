// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerJoinEvent); see README.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    /** The join message is not kept: nothing reads it. */
    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        super(playerJoined);
    }
}
