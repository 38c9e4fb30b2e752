/*
 * Builds a three-row menu with a glass background, one anvil per DetectionResult.Flag showing its
 * current weight, and a back arrow to DetectionSettingsGUI. A click steps the weight up or down by
 * 0.1 through setWeight and reports the stored value in chat. It then runs createGui again, which
 * replaces the gui field with a new ChestGui, and shows that menu. open shows whichever instance
 * is current.
 */
package IC.itemCheck.gui;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.detection.DetectionResult;
import IC.itemCheck.gui.framework.ChestGui;
import IC.itemCheck.gui.framework.GuiItem;
import IC.itemCheck.gui.framework.StaticPane;

import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One button per detection flag showing its confidence weight. Left-click raises it by 0.1,
 * right-click lowers it; DetectionWeights clamps and saves, then the menu is rebuilt.
 */
public class DetectionWeightsGUI {

    private final ItemCheck plugin;
    private final Player viewer;
    private ChestGui gui;

    public DetectionWeightsGUI(ItemCheck plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        createGui();
    }

    private void createGui() {
        gui = new ChestGui(3, "§4§lItemCheck §c§lDetection Weights");
        gui.setOnGlobalClick(event -> event.setCancelled(true));

        StaticPane background = new StaticPane(0, 0, 9, 3);
        ItemStack darkGlass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta glassMeta = darkGlass.getItemMeta();
        glassMeta.setDisplayName("§c");
        darkGlass.setItemMeta(glassMeta);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 3; y++) {
                background.addItem(new GuiItem(darkGlass), x, y);
            }
        }
        gui.addPane(background);

        StaticPane contentPane = new StaticPane(0, 0, 9, 3);
        DetectionResult.Flag[] flags = DetectionResult.Flag.values();
        // Buttons every other column, centred in the middle row: three flags land in 2, 4 and 6.
        int startX = (9 - flags.length * 2 + 1) / 2;
        // Each flag takes two columns. Four flags give a startX of (9 - 8 + 1) / 2 = 1, so columns
        // 1, 3, 5 and 7; five flags give a startX of 0, so columns 0 to 8.
        for (int i = 0; i < flags.length; i++) {
            contentPane.addItem(createWeightItem(flags[i]), startX + i * 2, 1);
        }
        contentPane.addItem(createBackItem(), 0, 2);
        gui.addPane(contentPane);
    }

    private GuiItem createWeightItem(DetectionResult.Flag flag) {
        // Read when the button is built, so the lore shows the weight as it was then.
        double weight = plugin.getDetectionWeights().getWeight(flag);

        ItemStack item = new ItemStack(Material.ANVIL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§l" + flag.name() + " Weight");
        // Locale.ROOT keeps a dot as the decimal separator whatever the server's locale is, so
        // 0.50 never shows as 0,50.
        meta.setLore(List.of(
                "§7",
                "§fCurrent: §c" + String.format(Locale.ROOT, "%.2f", weight),
                "§7",
                "§fAdded to the confidence",
                "§fwhen this flag is raised",
                "§7",
                "§c▸ §fLeft-click to raise by 0.1",
                "§c▸ §fRight-click to lower by 0.1"));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Reads the live weight instead of the value captured in the lore, so the step starts
            // from what is stored now.
            double current = plugin.getDetectionWeights().getWeight(flag);
            // Rounded to two decimals so repeated steps do not drift (0.1 + 0.2 is not 0.3).
            double next = Math.round((current + (event.isRightClick() ? -0.1 : 0.1)) * 100) / 100.0;
            plugin.getDetectionWeights().setWeight(flag, next);
            // The weight is read again so the message shows the value DetectionWeights kept, not
            // the value that was requested.
            viewer.sendMessage("§c§lItemCheck §f§l→ §f" + flag.name() + " weight set to §c"
                    + String.format(Locale.ROOT, "%.2f", plugin.getDetectionWeights().getWeight(flag)));
            // The rebuilt menu carries the new lore; the ChestGui that was clicked is no longer
            // referenced here.
            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§l← Back");
        meta.setLore(List.of("§7", "§fReturn to detection settings"));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            new DetectionSettingsGUI(plugin, viewer).open();
        });
    }

    public void open() {
        gui.show(viewer);
    }
}
