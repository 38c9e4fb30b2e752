// Stand-in for the Bukkit API: book item meta (org.bukkit.inventory.meta.BookMeta); see README.
package stubhost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.meta.BookMeta;

/** No page count or length limits, so over-long books can be made (a server's limits are what plugins check). */
public class StubBookMeta extends StubItemMeta implements BookMeta {

    private List<String> pages = new ArrayList<>();

    @Override
    public List<String> getPages() {
        return new ArrayList<>(pages);
    }

    @Override
    public void setPages(List<String> pages) {
        this.pages.clear();
        addPage(pages.toArray(new String[0]));
    }

    @Override
    public void addPage(String... pages) {
        for (String page : pages) {
            this.pages.add(page == null ? "" : page);
        }
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && pages.isEmpty();
    }

    @Override
    public void copyTo(StubItemMeta target) {
        super.copyTo(target);
        if (target instanceof StubBookMeta book) book.pages = new ArrayList<>(pages);
    }

    @Override
    public StubBookMeta clone() {
        return (StubBookMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (!pages.isEmpty()) out.put("pages", new ArrayList<>(pages));
        return out;
    }

    @Override
    public void load(Map<?, ?> map) {
        super.load(map);
        if (map.get("pages") instanceof List<?> list) list.forEach(p -> pages.add(String.valueOf(p)));
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && pages.equals(((StubBookMeta) o).pages);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + pages.hashCode();
    }
}
