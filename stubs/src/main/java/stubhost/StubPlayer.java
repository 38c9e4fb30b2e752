// Stand-in server host: an online player, recording what happens to it for tests; see README.
package stubhost;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubPlayer extends StubLivingEntity implements Player {

    private final Host host;
    private final String name;
    private final UUID uuid;
    private final StubPlayerInventory inventory = new StubPlayerInventory(this);
    private final InventoryView craftingView;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
    private volatile InventoryView openView;
    private volatile ItemStack cursor;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    volatile boolean online;
    volatile boolean playedBefore;

    public StubPlayer(Host host, String name, UUID uuid, Location location) {
        super(EntityType.PLAYER, location);
        this.host = host;
        this.name = name;
        this.uuid = uuid;
        StubInventory crafting = new StubInventory(this, InventoryType.CRAFTING, 5, InventoryType.CRAFTING.getDefaultTitle());
        this.craftingView = new InventoryView(crafting, inventory, this, InventoryType.CRAFTING.getDefaultTitle());
    }

    /** Test accessor: every message sent to this player, oldest first (the live list). */
    public List<String> getMessages() {
        return messages;
    }

    /** Test accessor: every sound played to this player, oldest first (the live list). */
    public List<Sound> getSounds() {
        return sounds;
    }

    /** Test hook: gives the player the permission, whatever its default. */
    public void grant(String permission) {
        permissions.put(permission, true);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    /** Granted permissions first; otherwise the default plugin.yml declares (undeclared: op only). */
    @Override
    public boolean hasPermission(String permission) {
        Boolean granted = permissions.get(permission);
        return granted != null ? granted : host.hasDefaultPermission(permission, isOp());
    }

    @Override
    public boolean isOp() {
        return host.isOp(getUniqueId());
    }

    /** Test hook: makes the player an operator, or no longer one. */
    public void setOp(boolean op) {
        host.setOp(getUniqueId(), op);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    /** The live inventory: its stacks are the ones the player holds. */
    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        InventoryView view = openView;
        return view != null ? view : craftingView;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        String title = inventory instanceof StubInventory stub ? stub.getTitle() : inventory.getType().getDefaultTitle();
        InventoryView view = new InventoryView(inventory, this.inventory, this, title);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        host.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view != null) {
            host.getPluginManager().callEvent(new InventoryCloseEvent(view));
            if (openView == view) {
                openView = null;
            }
        }
    }

    /** The live cursor stack; an AIR stack when the cursor is empty. */
    @Override
    public ItemStack getItemOnCursor() {
        ItemStack item = cursor;
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public void updateInventory() {
        // The client view is the inventory itself here, so there is nothing to resend.
    }
}
