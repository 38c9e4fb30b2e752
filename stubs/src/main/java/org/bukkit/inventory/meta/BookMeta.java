// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BookMeta); see README.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {

    List<String> getPages();

    void setPages(List<String> pages);

    void addPage(String... pages);

    int getPageCount();

    @Override
    BookMeta clone();
}
