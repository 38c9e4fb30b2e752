package IC.itemCheck.gui.framework;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * A chest inventory whose slots are bound to click handlers. It registers itself as a listener on
 * the first show and unregisters when its last viewer closes it.
 */
public class ChestGui implements Listener {

    private final int rows;
    private final String title;
    private final Inventory inventory;
    private final Map<Integer, Consumer<InventoryClickEvent>> clickHandlers = new HashMap<>();
    private Consumer<InventoryClickEvent> globalClickHandler;
    private boolean registered = false;

    // Auto-refresh support
    private JavaPlugin plugin;
    private BukkitTask refreshTask;
    private Runnable refreshAction;
    private final Set<Player> viewers = new HashSet<>();

    public ChestGui(int rows, String title) {
        this.rows = rows;
        this.title = title;
        // Size is rows * 9, so rows must give a size Bukkit accepts for a chest.
        this.inventory = Bukkit.createInventory(null, rows * 9, title);
    }

    public void setItem(int slot, ItemStack item, Consumer<InventoryClickEvent> clickHandler) {
        inventory.setItem(slot, item);
        if (clickHandler != null) {
            // A null handler leaves any handler already bound to this slot in place.
            clickHandlers.put(slot, clickHandler);
        }
    }

    public void addPane(StaticPane pane) {
        // Simple grid placement: pane cell (x, y) maps to slot y * 9 + x
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < rows; y++) {
                GuiItem item = pane.getItem(x, y);
                if (item != null) {
                    // Pane cell (3, 2) lands in slot 2 * 9 + 3 = 21.
                    int slot = y * 9 + x;
                    inventory.setItem(slot, item.getItem());
                    if (item.getAction() != null) {
                        clickHandlers.put(slot, item.getAction());
                    }
                }
            }
        }
    }

    public void setOnGlobalClick(Consumer<InventoryClickEvent> globalClickHandler) {
        this.globalClickHandler = globalClickHandler;
    }

    public void show(Player player) {
        if (!registered) {
            // The plugin is resolved here, so the refresh timer below always has one to schedule
            // against.
            this.plugin = JavaPlugin.getProvidingPlugin(this.getClass());
            Bukkit.getPluginManager().registerEvents(this, plugin);
            registered = true;
        }
        player.openInventory(inventory);

        // Track viewers and start refresh task if needed
        viewers.add(player);
        // At most one timer runs per GUI. It first fires after 20 ticks.
        if (refreshAction != null && refreshTask == null) {
            refreshTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                if (!viewers.isEmpty()) {
                    refreshAction.run();
                    update();
                }
            }, 20L, 20L); // Refresh every second
        }
    }

    public void update() {
        // Update all viewers of this inventory
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                Object openInventory = player.getOpenInventory();
                // If getTopInventory cannot be reached or fails, the exception is swallowed and
                // that player is skipped.
                Method getTopInventoryMethod = openInventory.getClass().getMethod("getTopInventory");
                Inventory topInventory = (Inventory) getTopInventoryMethod.invoke(openInventory);
                if (topInventory != null && topInventory.equals(inventory)) {
                    player.updateInventory();
                }
            } catch (Exception e) {
                // Player doesn't have an open inventory or error occurred
            }
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // This listener receives every click on the server, so events from other inventories are
        // filtered out here.
        if (!event.getInventory().equals(inventory)) return;

        // Call global click handler first (for all clicks in this inventory)
        if (globalClickHandler != null) {
            // The global handler runs before the range check, so it also sees clicks in the
            // player's own inventory.
            globalClickHandler.accept(event);
        }

        // Then call specific handler if exists
        int slot = event.getRawSlot();
        // Raw slots at or above rows * 9 belong to the player's inventory and have no per-slot
        // handler.
        if (slot < 0 || slot >= rows * 9) return;

        Consumer<InventoryClickEvent> handler = clickHandlers.get(slot);
        if (handler != null) {
            handler.accept(event);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getInventory().equals(inventory)) {
            viewers.remove(event.getPlayer());

            // If no more viewers, clean up
            if (viewers.isEmpty()) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
                // Clearing refreshTask and registered lets the next show() register again and
                // restart the timer.
                if (registered) {
                    HandlerList.unregisterAll(this);
                    registered = false;
                }
            }
        }
    }

    /**
     * Set a refresh action to be run periodically while the GUI is open
     *
     * @param refreshAction The action to run for refreshing the GUI
     */
    public void setRefreshAction(Runnable refreshAction) {
        this.refreshAction = refreshAction;
    }

    /**
     * Clear all items from the inventory
     */
    public void clearInventory() {
        inventory.clear();
        // Handlers are cleared with the items so empty slots don't keep firing old actions.
        clickHandlers.clear();
    }

    /**
     * Get the underlying Bukkit inventory
     *
     * @return The inventory
     */
    public Inventory getInventory() {
        return inventory;
    }
}
