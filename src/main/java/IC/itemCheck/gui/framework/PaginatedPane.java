package IC.itemCheck.gui.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * A pane that shows one page of a list, a page being length * height items filled left to right,
 * top to bottom.
 */
public class PaginatedPane extends StaticPane {

    private final List<GuiItem> allItems = new ArrayList<>();
    private int page = 0;

    public PaginatedPane(int x, int y, int length, int height) {
        super(x, y, length, height);
    }

    public void populateWithGuiItems(List<GuiItem> items) {
        allItems.clear();
        allItems.addAll(items);
        page = 0;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    protected GuiItem getCell(int index) {
        int i = page * length * height + index;
        return i >= 0 && i < allItems.size() ? allItems.get(i) : null;
    }
}
