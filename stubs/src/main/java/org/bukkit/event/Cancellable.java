// Stand-in for the Bukkit API (org.bukkit.event.Cancellable); see README.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
