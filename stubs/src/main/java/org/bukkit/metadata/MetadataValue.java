// Stand-in for the Bukkit API (org.bukkit.metadata.MetadataValue); see README.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {

    String asString();

    Plugin getOwningPlugin();
}
