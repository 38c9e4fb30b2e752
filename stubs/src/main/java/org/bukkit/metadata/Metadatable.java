// Stand-in for the Bukkit API (org.bukkit.metadata.Metadatable); see README.
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {

    /** Sets the value for the value's owning plugin, replacing that plugin's earlier value. */
    void setMetadata(String key, MetadataValue value);

    /** The values every plugin set under the key; empty when none. */
    List<MetadataValue> getMetadata(String key);

    boolean hasMetadata(String key);
}
