package IC.itemCheck.gui.framework;

/**
 * A rectangle of cells placed at (x, y) in a chest. Items are added in pane cells and read back
 * in chest cells, so ChestGui can ask every chest cell.
 */
public class StaticPane {

    protected final int x;
    protected final int y;
    protected final int length;
    protected final int height;
    private final GuiItem[] items;

    public StaticPane(int x, int y, int length, int height) {
        this.x = x;
        this.y = y;
        this.length = length;
        this.height = height;
        this.items = new GuiItem[length * height];
    }

    /**
     * Cell (paneX, paneY) of this pane; cells outside the pane are ignored.
     */
    public void addItem(GuiItem item, int paneX, int paneY) {
        if (paneX < 0 || paneX >= length || paneY < 0 || paneY >= height) return;
        items[paneY * length + paneX] = item;
    }

    /**
     * The item at chest cell (chestX, chestY), or null when the cell is outside the pane or empty.
     */
    public GuiItem getItem(int chestX, int chestY) {
        int paneX = chestX - x;
        int paneY = chestY - y;
        if (paneX < 0 || paneX >= length || paneY < 0 || paneY >= height) return null;
        return getCell(paneY * length + paneX);
    }

    /**
     * Cell by index, left to right then top to bottom.
     */
    protected GuiItem getCell(int index) {
        return items[index];
    }
}
