// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerTeleportEvent); see README.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerTeleportEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;

    /** The locations are not kept: nothing reads them. */
    public PlayerTeleportEvent(Player player, Location from, Location to) {
        super(player);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
