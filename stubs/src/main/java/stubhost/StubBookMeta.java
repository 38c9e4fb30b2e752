// Stand-in for the Bukkit API: book item meta (org.bukkit.inventory.meta.BookMeta); see README.
package stubhost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.inventory.meta.BookMeta;

/** No page count or length limits, so over-long books can be made (a server's limits are what plugins check). */
public class StubBookMeta extends StubItemMeta implements BookMeta {

    private String title;
    private String author;
    private List<String> pages = new ArrayList<>();

    @Override
    public boolean hasTitle() {
        return title != null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean setTitle(String title) {
        this.title = title;
        return true;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public boolean hasPages() {
        return !pages.isEmpty();
    }

    @Override
    public String getPage(int page) {
        if (page < 1 || page > pages.size()) throw new IllegalArgumentException("Invalid page number (" + page + ")");
        return pages.get(page - 1);
    }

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
        return super.isEmpty() && title == null && author == null && pages.isEmpty();
    }

    @Override
    public void copyTo(StubItemMeta target) {
        super.copyTo(target);
        if (target instanceof StubBookMeta book) {
            book.title = title;
            book.author = author;
            book.pages = new ArrayList<>(pages);
        }
    }

    @Override
    public StubBookMeta clone() {
        return (StubBookMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = super.serialize();
        if (title != null) out.put("title", title);
        if (author != null) out.put("author", author);
        if (!pages.isEmpty()) out.put("pages", new ArrayList<>(pages));
        return out;
    }

    @Override
    public void load(Map<?, ?> map) {
        super.load(map);
        if (map.get("title") != null) title = map.get("title").toString();
        if (map.get("author") != null) author = map.get("author").toString();
        if (map.get("pages") instanceof List<?> list) list.forEach(p -> pages.add(String.valueOf(p)));
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        StubBookMeta other = (StubBookMeta) o;
        return Objects.equals(title, other.title) && Objects.equals(author, other.author) && pages.equals(other.pages);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(title, author, pages);
    }
}
