// Stand-in for the Bukkit API (org.bukkit.entity.Entity); see README.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable {

    EntityType getType();

    Location getLocation();

    World getWorld();

    void setVelocity(Vector velocity);

    void remove();

    boolean isValid();
}
