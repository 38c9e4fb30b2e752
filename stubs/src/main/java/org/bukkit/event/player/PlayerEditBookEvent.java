// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerEditBookEvent); see README.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.meta.BookMeta;

public class PlayerEditBookEvent extends PlayerEvent implements Cancellable {

    private final BookMeta newBookMeta;
    private boolean cancelled;

    /**
     * Keeps only the new meta; Bukkit's also holds the slot, previous meta and signing flag.
     */
    public PlayerEditBookEvent(Player who, BookMeta newBookMeta) {
        super(who);
        this.newBookMeta = newBookMeta;
    }

    /** A copy of the edited meta. */
    public BookMeta getNewBookMeta() {
        return newBookMeta.clone();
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
