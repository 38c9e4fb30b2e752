// Stand-in server host: the Server implementation, a small runnable server and the test driver; see README.
package stubhost;

import IC.itemCheck.libs.packetevents.PacketEvents;
import IC.itemCheck.libs.packetevents.PacketEventsAPI;
import IC.itemCheck.libs.packetevents.event.PacketReceiveEvent;
import IC.itemCheck.libs.packetevents.protocol.packettype.PacketTypeCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Furnace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEditBookEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server of the stand-in Bukkit API.
 *
 * <p>Run as a server: {@code java -jar stubs/target/itemcheck-stubs-1.0.0.jar <plugin.jar> [serverDir]}
 * (serverDir defaults to ./server). It loads the jar by its plugin.yml, enables it, ticks 20 times a
 * second, runs each stdin line as a console command and stops on {@code stop} (or end of input).
 *
 * <p>Use in tests (everything on the test thread, which is the host's main thread):
 * <pre>
 *   Host host = new Host(tempDir);                 // Bukkit.getServer() is now this host; world "world"
 *   ItemCheck plugin = (ItemCheck) host.loadPlugin();   // plugin.yml of the class path; onLoad ran
 *   // or: Plugin p = host.loadPlugin(new File("target/ItemCheck-1.0.0.jar"));
 *   host.enable(plugin);                           // calls onEnable; host.stop() disables it
 *   StubPlayer alice = host.addPlayer("Alice");    // fires PlayerJoinEvent
 *   alice.setOp(true); alice.grant("itemcheck.bypass"); alice.setGameMode(GameMode.CREATIVE);
 *   alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
 *   host.tick(60);                                 // runs due tasks; host.awaitAsync() waits for async ones
 *   PlayerDropItemEvent e = host.dropItem(alice, 0);
 *   host.pickUp(bob, e.getItemDrop());
 *   List&lt;String&gt; out = host.console("antidupe help");   // also consoleOutput(), getLog()
 *   alice.getMessages(); alice.getSounds(); host.world().getParticles();
 *   host.stop();
 * </pre>
 * Host actions fire their event, then act on the live stacks the handlers left, and return the event:
 * dropItem, pickUp, click, chat, kill, smelt, extract, brew, editBook, sendPacket.
 * fire(event) calls any other event.
 */
public class Host implements Server {

    private static final String BUKKIT_VERSION = "1.21.4-R0.1-SNAPSHOT";

    private final File serverDir;
    private final Thread mainThread = Thread.currentThread();
    private final Logger logger;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final List<String> consoleOutput = new CopyOnWriteArrayList<>();
    private final StubScheduler scheduler = new StubScheduler();
    private final StubPluginManager pluginManager = new StubPluginManager(this);
    private final StubConsole console = new StubConsole(this);
    private final StubWorld world = new StubWorld("world");
    private final List<StubPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<UUID, StubPlayer> known = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private volatile long currentTick;

    /** Starts a host on the calling thread (its main thread) with the world "world". */
    public Host(File serverDir) {
        this.serverDir = serverDir;
        this.logger = createLogger();
        HandlerList.unregisterAll();
        File bStats = new File(serverDir, "plugins/bStats/config.yml");
        try {
            if (!bStats.exists()) {
                bStats.getParentFile().mkdirs();
                // This machine has no network; bStats reads this file before sending anything.
                Files.writeString(bStats.toPath(), "enabled: false\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.setServer(this);
    }

    private Logger createLogger() {
        Logger server = Logger.getAnonymousLogger();
        server.setUseParentHandlers(false);
        server.setLevel(Level.ALL);
        Formatter formatter = new SimpleFormatter();
        server.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel().getName() + "] " + formatter.formatMessage(record);
                log.add(record.getThrown() == null ? line : line + " " + record.getThrown());
                System.out.println(line);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || !new File(args[0]).isFile()) {
            System.err.println("Usage: java -jar itemcheck-stubs-1.0.0.jar <plugin.jar> [serverDir]");
            System.exit(2);
        }
        Host host = new Host(new File(args.length > 1 ? args[1] : "server"));
        host.enable(host.loadPlugin(new File(args[0])));
        host.getLogger().info("Done; type a command, or stop");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                host.getLogger().warning("Console input failed: " + e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                line = line.trim();
                if (line.startsWith("/")) line = line.substring(1);
                if (line.equalsIgnoreCase("stop")) {
                    host.stop();
                    System.exit(0);
                }
                if (!line.isEmpty()) host.console(line);
            }
            host.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            } else {
                next = System.nanoTime();
            }
        }
    }

    // ---- Plugins

    /** Loads the plugin whose plugin.yml is on the class path, with the current class loader; calls onLoad. */
    public Plugin loadPlugin() {
        ClassLoader loader = Host.class.getClassLoader();
        URL yml = loader.getResource("plugin.yml");
        if (yml == null) throw new IllegalStateException("No plugin.yml on the class path");
        return load(yml, loader);
    }

    /** Loads a plugin jar by its plugin.yml in its own class loader; calls onLoad. */
    public Plugin loadPlugin(File jar) {
        if (!jar.isFile()) throw new IllegalArgumentException(jar + " is not a plugin jar");
        try {
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Host.class.getClassLoader());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) throw new IllegalArgumentException(jar + " has no plugin.yml");
            return load(yml, loader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Plugin load(URL yml, ClassLoader loader) {
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = new PluginDescriptionFile(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + description.getMain(), e);
        }
        plugin.init(this, description, new File(serverDir, "plugins/" + description.getName()));
        description.getCommands().forEach((name, entries) -> registerCommand(plugin, name, entries));
        pluginManager.add(plugin);
        logger.info("Loading " + description.getFullName());
        try {
            plugin.onLoad();
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while loading " + description.getFullName(), e);
        }
        return plugin;
    }

    private void registerCommand(Plugin plugin, String name, Map<String, Object> entries) {
        PluginCommand command = new PluginCommand(name, plugin);
        if (entries.get("usage") != null) command.setUsage(entries.get("usage").toString());
        if (entries.get("permission") != null) command.setPermission(entries.get("permission").toString());
        if (entries.get("permission-message") != null) command.setPermissionMessage(entries.get("permission-message").toString());
        Object aliases = entries.get("aliases");
        List<String> aliasList = new ArrayList<>();
        if (aliases instanceof List<?> list) list.forEach(a -> aliasList.add(a.toString()));
        else if (aliases != null) aliasList.add(aliases.toString());
        String prefix = plugin.getName().toLowerCase() + ":";
        for (String label : concat(name, aliasList)) {
            commands.putIfAbsent(label.toLowerCase(), command);
            commands.put(prefix + label.toLowerCase(), command);
        }
    }

    private static List<String> concat(String first, List<String> rest) {
        List<String> all = new ArrayList<>(rest);
        all.add(0, first);
        return all;
    }

    public void enable(Plugin plugin) {
        pluginManager.enablePlugin(plugin);
    }

    /** Disables every plugin (last loaded first), stops the scheduler and detaches from Bukkit. */
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        Collections.reverse(plugins);
        plugins.forEach(pluginManager::disablePlugin);
        try {
            scheduler.shutdown();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        HandlerList.unregisterAll();
        if (Bukkit.getServer() == this) {
            Bukkit.setServer(null);
        }
    }

    /** The permission default of the first plugin declaring it; undeclared permissions are op-only. */
    boolean hasDefaultPermission(String permission, boolean op) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            String value = plugin.getDescription().getPermissionDefault(permission);
            if (value != null) {
                return switch (value.toLowerCase()) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op", "notop", "!op" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    boolean isOp(UUID id) {
        return ops.contains(id);
    }

    void setOp(UUID id, boolean op) {
        if (op) ops.add(id);
        else ops.remove(id);
    }

    // ---- Ticks, events, console

    /** One server tick: runs the tasks due now. */
    public void tick() {
        scheduler.heartbeat(++currentTick);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** Waits (up to 10 s) until no asynchronous task is running; false on timeout. */
    public boolean awaitAsync() throws InterruptedException {
        return scheduler.awaitAsync(10_000);
    }

    /** Calls the event and returns it. */
    public <T extends Event> T fire(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    /** Runs a console command; returns the console messages it produced. */
    public List<String> console(String commandLine) {
        int before = consoleOutput.size();
        dispatchCommand(console, commandLine);
        return new ArrayList<>(consoleOutput.subList(before, consoleOutput.size()));
    }

    /** Every message the console received, oldest first. */
    public List<String> consoleOutput() {
        return consoleOutput;
    }

    /** Every log line ("[LEVEL] message", plus the exception if any), oldest first. */
    public List<String> getLog() {
        return log;
    }

    void consoleMessage(String message) {
        consoleOutput.add(message);
        System.out.println(message.replaceAll("§.", ""));
    }

    /** Completions for a command line typed so far (without the slash). */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        if (parts.length == 1) {
            List<String> labels = new ArrayList<>();
            for (Map.Entry<String, PluginCommand> entry : commands.entrySet()) {
                if (entry.getKey().startsWith(parts[0].toLowerCase()) && entry.getValue().testPermissionSilent(sender)) {
                    labels.add(entry.getKey());
                }
            }
            Collections.sort(labels);
            return labels;
        }
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null || !command.testPermissionSilent(sender)) {
            return new ArrayList<>();
        }
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // ---- Players

    /** Brings a player online (the same player object again for a returning name) and fires PlayerJoinEvent. */
    public StubPlayer addPlayer(String name) {
        UUID id = offlineUuid(name);
        StubPlayer player = known.get(id);
        if (player == null) {
            player = new StubPlayer(this, name, id, new Location(world, 0.5, 64, 0.5));
            known.put(id, player);
        } else if (player.online) {
            throw new IllegalStateException(name + " is already online");
        } else {
            player.playedBefore = true;
        }
        player.online = true;
        online.add(player);
        ((StubWorld) player.getWorld()).entities.add(player);
        fire(new PlayerJoinEvent(player, "§e" + name + " joined the game"));
        return player;
    }

    /** Fires PlayerQuitEvent, closes the open inventory and takes the player offline. */
    public void quit(Player player) {
        StubPlayer stub = (StubPlayer) player;
        fire(new PlayerQuitEvent(player));
        stub.closeInventory();
        stub.online = false;
        online.remove(stub);
        ((StubWorld) stub.getWorld()).entities.remove(stub);
    }

    /** The default world. */
    public StubWorld world() {
        return world;
    }

    // ---- Host actions

    /** Takes the slot's stack out, spawns it as an item at the player and fires PlayerDropItemEvent; cancelled puts it back. */
    public PlayerDropItemEvent dropItem(Player player, int slot) {
        PlayerInventory inventory = player.getInventory();
        ItemStack stack = inventory.getItem(slot);
        if (stack == null) throw new IllegalArgumentException("Slot " + slot + " is empty");
        inventory.setItem(slot, null);
        StubItem item = new StubItem(player.getLocation(), stack);
        ((StubWorld) player.getWorld()).entities.add(item);
        PlayerDropItemEvent event = fire(new PlayerDropItemEvent(player, item));
        if (event.isCancelled()) {
            item.remove();
            if (inventory.getItem(slot) == null) inventory.setItem(slot, item.getItemStack());
            else giveOrDrop(player, item.getItemStack());
        }
        return event;
    }

    /** Fires EntityPickupItemEvent; if not cancelled and the item is still there, the player gets its stack. */
    public EntityPickupItemEvent pickUp(Player player, Item item) {
        EntityPickupItemEvent event = fire(new EntityPickupItemEvent(player, item));
        if (!event.isCancelled() && item.isValid()) {
            Map<Integer, ItemStack> left = player.getInventory().addItem(item.getItemStack());
            if (left.isEmpty()) item.remove();
            else item.setItemStack(left.values().iterator().next());
        }
        return event;
    }

    /** Fires InventoryClickEvent for the raw slot of the player's open view (-999: outside); nothing else happens. */
    public InventoryClickEvent click(Player player, int rawSlot, ClickType click, InventoryAction action) {
        InventoryView view = player.getOpenInventory();
        return fire(new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot, click, action));
    }

    /** Fires AsyncPlayerChatEvent on this thread; if not cancelled, the recipients and console get the line. */
    public AsyncPlayerChatEvent chat(Player player, String message) {
        AsyncPlayerChatEvent event = fire(new AsyncPlayerChatEvent(true, player, message, new HashSet<>(online)));
        if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            event.getRecipients().forEach(p -> p.sendMessage(line));
            console.sendMessage(line);
        }
        return event;
    }

    /** Fires PlayerDeathEvent with the inventory's stacks as drops; then clears the inventory and spawns the drops. */
    public PlayerDeathEvent kill(Player player) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null) drops.add(stack);
        }
        PlayerDeathEvent event = fire(new PlayerDeathEvent(player, drops));
        player.getInventory().clear();
        for (ItemStack stack : event.getDrops()) {
            if (stack != null && stack.getType() != Material.AIR) player.getWorld().dropItemNaturally(player.getLocation(), stack);
        }
        return event;
    }

    /** Fires FurnaceSmeltEvent for the smelting stack; if not cancelled, one unit is used and the result added. */
    public FurnaceSmeltEvent smelt(Block furnace) {
        FurnaceInventory inventory = ((Furnace) furnace.getState()).getInventory();
        ItemStack source = inventory.getSmelting();
        if (source == null) throw new IllegalStateException("Nothing to smelt");
        FurnaceSmeltEvent event = fire(new FurnaceSmeltEvent(furnace, new ItemStack(smeltingResult(source.getType()))));
        if (!event.isCancelled()) {
            source.setAmount(source.getAmount() - 1);
            if (source.getAmount() <= 0) inventory.setSmelting(null);
            ItemStack result = inventory.getResult();
            if (result == null) {
                inventory.setResult(event.getResult());
            } else {
                result.setAmount(result.getAmount() + event.getResult().getAmount());
            }
        }
        return event;
    }

    /** Ores smelt to what they drop, raw metals and metal ores to ingots, ancient debris to netherite scrap. */
    private static Material smeltingResult(Material source) {
        if (source == Material.ANCIENT_DEBRIS) return Material.NETHERITE_SCRAP;
        if (source == Material.NETHER_GOLD_ORE) return Material.GOLD_INGOT;
        Material item = source.name().endsWith("_ORE") ? StubBlock.oreDrop(source) : source;
        if (item.name().startsWith("RAW_")) return Material.valueOf(item.name().substring(4) + "_INGOT");
        if (item == source) throw new IllegalArgumentException("No smelting recipe for " + source);
        return item;
    }

    /**
     * Fires the output slot's InventoryClickEvent (null if cancelled), then FurnaceExtractEvent for the
     * result slot; then that stack itself moves into the player's inventory.
     */
    public FurnaceExtractEvent extract(Player player, Block furnace) {
        FurnaceInventory inventory = ((Furnace) furnace.getState()).getInventory();
        ItemStack result = inventory.getResult();
        if (result == null) throw new IllegalStateException("Nothing to extract");
        InventoryView view = new InventoryView(inventory, player.getInventory(), player, InventoryType.FURNACE.getDefaultTitle());
        if (fire(new InventoryClickEvent(view, InventoryType.SlotType.RESULT, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL)).isCancelled()) {
            return null;
        }
        FurnaceExtractEvent event = fire(new FurnaceExtractEvent(player, furnace, result.getType(), result.getAmount()));
        inventory.setResult(null);
        giveOrDrop(player, result);
        return event;
    }

    /** Fires BrewEvent; if not cancelled each potion in slots 0-2 becomes a new resultType stack and one ingredient is used. */
    public BrewEvent brew(Block stand, Material resultType) {
        BrewerInventory inventory = ((BrewingStand) stand.getState()).getInventory();
        List<ItemStack> results = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ItemStack potion = inventory.getItem(i);
            results.add(potion == null ? null : new ItemStack(resultType, potion.getAmount()));
        }
        BrewEvent event = fire(new BrewEvent(stand, results));
        if (!event.isCancelled()) {
            for (int i = 0; i < 3; i++) {
                if (results.get(i) != null) inventory.setItem(i, event.getResults().get(i));
            }
            ItemStack ingredient = inventory.getIngredient();
            if (ingredient != null) {
                ingredient.setAmount(ingredient.getAmount() - 1);
                if (ingredient.getAmount() <= 0) inventory.setIngredient(null);
            }
        }
        return event;
    }

    /** Fires PlayerEditBookEvent for the book in the slot; if not cancelled the event's new meta is applied. */
    public PlayerEditBookEvent editBook(Player player, int slot, BookMeta newBookMeta) {
        ItemStack book = player.getInventory().getItem(slot);
        PlayerEditBookEvent event = fire(new PlayerEditBookEvent(player, newBookMeta));
        if (!event.isCancelled()) {
            book.setItemMeta(event.getNewBookMeta());
        }
        return event;
    }

    /** Hands an incoming packet of that type from the player to the packet library, once it is initialized. */
    public PacketReceiveEvent sendPacket(Player player, PacketTypeCommon packetType) {
        PacketReceiveEvent event = new PacketReceiveEvent(player, packetType);
        PacketEventsAPI<?> api = PacketEvents.getAPI();
        if (api != null && api.isInitialized()) {
            api.getEventManager().callEvent(event);
        }
        return event;
    }

    private void giveOrDrop(Player player, ItemStack stack) {
        for (ItemStack left : player.getInventory().addItem(stack).values()) {
            player.getWorld().dropItem(player.getLocation(), left);
        }
    }

    // ---- Server

    @Override
    public String getName() {
        return "StubHost";
    }

    @Override
    public String getVersion() {
        return "StubHost (MC: 1.21.4)";
    }

    @Override
    public String getBukkitVersion() {
        return BUKKIT_VERSION;
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    @Override
    public Player getPlayer(String name) {
        Player found = null;
        for (Player player : online) {
            if (player.getName().equalsIgnoreCase(name)) return player;
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public Player getPlayer(UUID id) {
        StubPlayer player = known.get(id);
        return player != null && player.online ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        for (StubPlayer player : known.values()) {
            if (player.getName().equalsIgnoreCase(name)) return getOfflinePlayer(player.getUniqueId());
        }
        return new StubOfflinePlayer(this, name, offlineUuid(name), false);
    }

    /** The UUID an offline-mode server gives a player name. */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        StubPlayer player = known.get(id);
        if (player != null && player.online) return player;
        return new StubOfflinePlayer(this, player == null ? null : player.getName(), id, player != null);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public StubScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StubPluginManager getPluginManager() {
        return pluginManager;
    }

    /** A chest inventory of that size (a multiple of 9, at most 54). */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 between 9 and 54, not " + size);
        }
        return new StubInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return StubItemFactory.INSTANCE;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Runs the command; an unknown one tells the sender so, an exception in it is logged. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }
}
