/*
 * Builds and handles a six-row chest menu where one player views and changes the plugin's
 * detection, grace-period, punishment, whitelist, alert, debug and particle settings. createGui
 * stacks a glass background pane under a content pane of clickable items, and each item reads its
 * current values from the plugin config or managers at build time. Each click handler that changes
 * a setting writes the new value, usually saves the config, and for some settings reloads the
 * plugin or detection engine. It then calls createGui again and reshows the menu so the lore shows
 * the new state. The gui field is replaced on each such change, and open shows whichever instance
 * is current.
 */
package IC.itemCheck.gui;

import IC.itemCheck.ItemCheck;
import IC.itemCheck.gui.framework.ChestGui;
import IC.itemCheck.gui.framework.GuiItem;
import IC.itemCheck.gui.framework.StaticPane;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Each instance is bound to one viewer, who receives every sound, chat message and reshown menu
 * from the click handlers.
 */
public class DetectionSettingsGUI {

    private final ItemCheck plugin;
    private final Player viewer;
    /**
     * Reassigned by every createGui call, so after a change it points to the freshly built menu
     * rather than the one the viewer first opened.
     */
    private ChestGui gui;

    public DetectionSettingsGUI(ItemCheck plugin, Player viewer) {
        this.plugin = plugin;
        this.viewer = viewer;
        // Built during construction so open can show it at once; the config is read here, so the
        // displayed values stay as they were at construction until a click or reload rebuilds the
        // menu.
        createGui();
    }

    private void createGui() {
        // Six rows matches the 9 by 6 size of both panes below.
        gui = new ChestGui(6, "§4§lItemCheck §c§lDetection Settings");

        // Cancelling every click keeps the viewer from taking or moving the display items out of
        // the menu.
        gui.setOnGlobalClick(event -> event.setCancelled(true));

        // Background
        StaticPane background = new StaticPane(0, 0, 9, 6);
        // The background covers every slot so any cell without a content item shows dark glass; it
        // is added first, and the content pane uses the same origin and size.
        fillBackground(background);
        gui.addPane(background);

        // Main content
        StaticPane contentPane = new StaticPane(0, 0, 9, 6);

        // Row 1 - Core settings
        contentPane.addItem(createSensitivityItem(), 1, 1);
        // Positions are given as column then row; the core settings sit on every other column so a
        // glass gap separates each icon.
        contentPane.addItem(createVelocitySettingsItem(), 3, 1);
        contentPane.addItem(createClusterSettingsItem(), 5, 1);
        contentPane.addItem(createGracePeriodItem(), 7, 1);

        // Row 2 - Advanced settings
        contentPane.addItem(createPunishmentItem(), 1, 3);
        contentPane.addItem(createWhitelistItem(), 3, 3);
        contentPane.addItem(createAlertSettingsItem(), 5, 3);
        contentPane.addItem(createDebugModeItem(), 7, 3);

        // Row 3 - Additional features
        contentPane.addItem(createDetectionWeightsItem(), 2, 4);
        // The two extra features sit at columns 2 and 6 of row 4, offset from the rows above.
        contentPane.addItem(createParticleEffectsItem(), 6, 4);

        // Row 4 - Actions
        contentPane.addItem(createBackItem(), 0, 5);
        // The bottom row (y = 5) holds back at the far left, reload in the centre, and save and
        // reset at the right.
        contentPane.addItem(createReloadItem(), 4, 5);
        contentPane.addItem(createSaveItem(), 7, 5);
        contentPane.addItem(createResetItem(), 8, 5);

        // Every item factory above has already read the config by this point, so the values the
        // menu shows are fixed when the pane is built.
        gui.addPane(contentPane);
    }

    /**
     * Fills all 54 cells of the given pane with the same dark glass pane, none of which has a
     * click action.
     */
    private void fillBackground(StaticPane pane) {
        ItemStack darkGlass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = darkGlass.getItemMeta();
        // A name made only of a colour code, so hovering the glass shows no visible title.
        meta.setDisplayName("§c");
        darkGlass.setItemMeta(meta);

        // x runs 0 to 8 and y runs 0 to 5, giving 9 times 6 = 54 cells, each with its own GuiItem
        // wrapping the same ItemStack.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 6; y++) {
                pane.addItem(new GuiItem(darkGlass), x, y);
            }
        }
    }

    /**
     * Shows the stored sensitivity and, on click, advances it one step through a fixed four-level
     * cycle.
     */
    private GuiItem createSensitivityItem() {
        ItemStack item = new ItemStack(Material.COMPARATOR);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lDetection Sensitivity");

        // Upper-cased before display, so a stored "high" shows as HIGH and still matches the cycle
        // on click.
        String currentLevel = plugin.getConfig().getString("detection.sensitivity", "MEDIUM").toUpperCase();

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fCurrent: §c" + currentLevel);
        lore.add("§7");
        lore.add("§fLevels:");
        lore.add("  §c▸ §fLOW - Minimal detection");
        lore.add("  §c▸ §fMEDIUM - Balanced");
        lore.add("  §c▸ §fHIGH - Strict detection");
        lore.add("  §c▸ §fCUSTOM - Fine-tuned");
        lore.add("§7");
        lore.add("§c▸ §fClick to change");

        meta.setLore(lore);
        // An enchantment hidden by HIDE_ENCHANTS gives the icon the enchanted glint without
        // listing it; most items below add this pair only while their setting is on.
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

            String[] levels = {"LOW", "MEDIUM", "HIGH", "CUSTOM"};
            int currentIndex = 0;
            // Read again at click time instead of reusing the lore value, so the step starts from
            // whatever is saved now.
            String current = plugin.getConfig().getString("detection.sensitivity", "MEDIUM").toUpperCase();

            // A value not in the list leaves currentIndex at 0, so an unknown level such as
            // "EXTREME" advances to MEDIUM as if it were LOW.
            for (int i = 0; i < levels.length; i++) {
                if (levels[i].equals(current)) {
                    currentIndex = i;
                    break;
                }
            }

            // Modulo wraps the last entry: CUSTOM is index 3, (3 + 1) % 4 = 0, giving LOW; MEDIUM
            // at index 1 gives HIGH.
            String nextLevel = levels[(currentIndex + 1) % levels.length];
            plugin.getConfig().set("detection.sensitivity", nextLevel);
            plugin.saveConfig();
            // Sensitivity goes through a full reloadPlugin after saving, whereas the velocity and
            // cluster handlers refresh only the detection engine.
            plugin.reloadPlugin();

            viewer.sendMessage("§c§lItemCheck §f§l→ §fSensitivity changed to §c" + nextLevel);
            // Rebuilding before showing swaps in a menu whose lore reads the new value; most
            // handlers below end with this same rebuild-then-show pair.
            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createVelocitySettingsItem() {
        ItemStack item = new ItemStack(Material.FEATHER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lVelocity Detection");

        boolean enabled = plugin.getConfig().getBoolean("velocity.enabled", true);
        long window = plugin.getConfig().getLong("velocity.time-window-ms", 5000);
        // The max rate comes from the detection.velocity section and is only displayed; nothing in
        // this class changes it, including reset.
        int maxRate = plugin.getConfig().getInt("detection.velocity.max-rate", 5);

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fStatus: " + (enabled ? "§aEnabled" : "§cDisabled"));
        // Integer division truncates, so a 7500 ms window shows as 7 seconds.
        lore.add("§fTime Window: §c" + (window/1000) + " seconds");
        lore.add("§fMax Rate: §c" + maxRate + " items/sec");
        lore.add("§7");
        lore.add("§fDetects rapid item");
        lore.add("§fgeneration patterns");
        lore.add("§7");
        lore.add("§c▸ §fLeft-click to toggle");
        lore.add("§c▸ §fRight-click to adjust window");

        meta.setLore(lore);
        // The glint marks the enabled state, so the icon's look changes when toggled and rebuilt.
        if (enabled) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

            // Right click steps the time window; every other click type falls through to the
            // enabled toggle.
            if (event.isRightClick()) {
                // Adjust time window
                long currentWindow = plugin.getConfig().getLong("velocity.time-window-ms", 5000);
                // Steps by 5000 ms and wraps: 5000, 10000, ... 30000, then back to 5000; an
                // off-step value such as 27000 goes to 32000, then to 5000 on the next click.
                long newWindow = currentWindow >= 30000 ? 5000 : currentWindow + 5000;
                plugin.getConfig().set("velocity.time-window-ms", newWindow);
                plugin.saveConfig();
                // Only the detection engine rereads its settings here, not the whole plugin.
                plugin.getDetectionEngine().reloadConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fVelocity time window set to §c" + (newWindow/1000) + "s");
            } else {
                // Toggle velocity detection
                boolean current = plugin.getConfig().getBoolean("velocity.enabled", true);
                // Inverts the saved value with a default of true, so a missing key becomes false
                // on the first click.
                plugin.getConfig().set("velocity.enabled", !current);
                plugin.saveConfig();
                plugin.getDetectionEngine().reloadConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fVelocity detection " + (!current ? "§aenabled" : "§cdisabled"));
            }

            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createClusterSettingsItem() {
        ItemStack item = new ItemStack(Material.HONEYCOMB);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lCluster Detection");

        boolean enabled = plugin.getConfig().getBoolean("cluster.enabled", true);
        // The cluster window is displayed but has no control in this menu; only reset writes it.
        long window = plugin.getConfig().getLong("cluster.time-window-ms", 3000);
        int threshold = plugin.getConfig().getInt("cluster.threshold", 5);

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fStatus: " + (enabled ? "§aEnabled" : "§cDisabled"));
        lore.add("§fTime Window: §c" + (window/1000) + " seconds");
        lore.add("§fThreshold: §c" + threshold + " similar items");
        lore.add("§7");
        lore.add("§fDetects identical item");
        lore.add("§fclusters appearing rapidly");
        lore.add("§7");
        lore.add("§c▸ §fLeft-click to toggle");
        lore.add("§c▸ §fRight-click to adjust threshold");

        meta.setLore(lore);
        if (enabled) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

            if (event.isRightClick()) {
                // Adjust threshold
                int currentThreshold = plugin.getConfig().getInt("cluster.threshold", 5);
                // Steps by 2 and wraps: 3, 5, ... 15, then 3, so the default 5 becomes 7; an even
                // value such as 4 climbs to 16 before wrapping to 3, after which the odd sequence
                // resumes.
                int newThreshold = currentThreshold >= 15 ? 3 : currentThreshold + 2;
                plugin.getConfig().set("cluster.threshold", newThreshold);
                plugin.saveConfig();
                plugin.getDetectionEngine().reloadConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fCluster threshold set to §c" + newThreshold);
            } else {
                // Toggle cluster detection
                boolean current = plugin.getConfig().getBoolean("cluster.enabled", true);
                plugin.getConfig().set("cluster.enabled", !current);
                plugin.saveConfig();
                plugin.getDetectionEngine().reloadConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fCluster detection " + (!current ? "§aenabled" : "§cdisabled"));
            }

            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createGracePeriodItem() {
        ItemStack item = new ItemStack(Material.CLOCK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lGrace Period");

        // All three grace periods are stored in milliseconds and shown as whole seconds by integer
        // division.
        long joinGrace = plugin.getConfig().getLong("grace-period.join", 30000);
        long teleportGrace = plugin.getConfig().getLong("grace-period.teleport", 10000);
        long worldGrace = plugin.getConfig().getLong("grace-period.world-change", 15000);

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fJoin Grace: §c" + (joinGrace/1000) + " seconds");
        lore.add("§fTeleport Grace: §c" + (teleportGrace/1000) + " seconds");
        lore.add("§fWorld Change: §c" + (worldGrace/1000) + " seconds");
        lore.add("§7");
        lore.add("§fPrevents false positives");
        lore.add("§fafter player events");
        lore.add("§7");
        lore.add("§c▸ §fLeft-click to adjust join grace");
        lore.add("§c▸ §fRight-click to adjust teleport grace");
        lore.add("§c▸ §fShift-click to adjust world grace");

        meta.setLore(lore);
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

            // Shift is tested first, so shift with either button adjusts the world-change grace
            // and never reaches the right-click branch.
            if (event.isShiftClick()) {
                // Adjust world change grace
                long current = plugin.getConfig().getLong("grace-period.world-change", 15000);
                // Steps by 5000 ms up to 60000, then wraps: 15000 becomes 20000, and 60000 becomes
                // 5000.
                long newGrace = current >= 60000 ? 5000 : current + 5000;
                plugin.getConfig().set("grace-period.world-change", newGrace);
                // No grace branch calls a reload after saving; only the config file and in-memory
                // config are updated here.
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fWorld change grace period set to §c" + (newGrace/1000) + "s");
            } else if (event.isRightClick()) {
                // Adjust teleport grace
                long current = plugin.getConfig().getLong("grace-period.teleport", 10000);
                // Same 5000 ms step and 60000 wrap as world change, starting from a 10000 default.
                long newGrace = current >= 60000 ? 5000 : current + 5000;
                plugin.getConfig().set("grace-period.teleport", newGrace);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fTeleport grace period set to §c" + (newGrace/1000) + "s");
            } else {
                // Adjust join grace
                long current = plugin.getConfig().getLong("grace-period.join", 30000);
                // Join grace uses a larger step and ceiling: 30000 becomes 40000, and any value of
                // 120000 or more returns to 10000.
                long newGrace = current >= 120000 ? 10000 : current + 10000;
                plugin.getConfig().set("grace-period.join", newGrace);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fJoin grace period set to §c" + (newGrace/1000) + "s");
            }

            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createPunishmentItem() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lPunishment System");

        String mode = plugin.getConfig().getString("punishment.mode", "progressive");
        boolean autoban = plugin.getConfig().getBoolean("punishment.auto-ban", false);

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        // Capitalises only the first letter for display, so progressive shows as Progressive while
        // the stored value stays lower case.
        lore.add("§fMode: §c" + mode.substring(0, 1).toUpperCase() + mode.substring(1));
        lore.add("§fAuto-ban: " + (autoban ? "§aEnabled" : "§cDisabled"));
        lore.add("§7");
        // The five punishment levels are fixed text and do not change with the mode.
        lore.add("§fLevel 1: §eWarning");
        lore.add("§fLevel 2: §eItem removal");
        lore.add("§fLevel 3: §cKick");
        lore.add("§fLevel 4: §cTemp ban (1h)");
        lore.add("§fLevel 5: §4Permanent ban");
        lore.add("§7");
        lore.add("§c▸ §fLeft-click to toggle mode");
        lore.add("§c▸ §fRight-click to toggle auto-ban");

        meta.setLore(lore);
        // The glint follows auto-ban only, not the mode.
        if (autoban) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

            if (event.isRightClick()) {
                // Toggle auto-ban
                boolean currentAutoban = plugin.getConfig().getBoolean("punishment.auto-ban", false);
                plugin.getConfig().set("punishment.auto-ban", !currentAutoban);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fAuto-ban " + (!currentAutoban ? "§aenabled" : "§cdisabled"));
            } else {
                // Toggle mode
                String[] modes = {"progressive", "instant", "lenient", "strict"};
                String currentMode = plugin.getConfig().getString("punishment.mode", "progressive");
                int currentIndex = 0;

                for (int i = 0; i < modes.length; i++) {
                    if (modes[i].equals(currentMode)) {
                        currentIndex = i;
                        break;
                    }
                }

                // strict at index 3 wraps to progressive; progressive advances to instant.
                String nextMode = modes[(currentIndex + 1) % modes.length];
                plugin.getConfig().set("punishment.mode", nextMode);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fPunishment mode set to §c" + nextMode);
            }

            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createWhitelistItem() {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lWhitelist Settings");

        boolean bypassPerms = plugin.getConfig().getBoolean("whitelist.bypass-permissions", true);
        boolean opsExempt = plugin.getConfig().getBoolean("whitelist.ops-exempt", true);
        // The count comes from the item registry rather than the config, so it is refreshed on
        // each rebuild.
        int trustedItems = plugin.getItemRegistry().getTotalRegisteredItems();

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fBypass Permissions: " + (bypassPerms ? "§aEnabled" : "§cDisabled"));
        lore.add("§fOps Exempt: " + (opsExempt ? "§aEnabled" : "§cDisabled"));
        lore.add("§fRegistered Items: §c" + trustedItems);
        lore.add("§7");
        lore.add("§fManage exemptions");
        lore.add("§fand bypass rules");
        lore.add("§7");
        lore.add("§c▸ §fLeft-click for bypass perms");
        lore.add("§c▸ §fRight-click for ops exempt");

        meta.setLore(lore);
        // The glint reflects bypass permissions only; ops exemption is shown in text alone.
        if (bypassPerms) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

            // Right click flips ops exemption; every other click type flips bypass permissions.
            if (event.isRightClick()) {
                // Toggle ops exempt
                boolean currentOpsExempt = plugin.getConfig().getBoolean("whitelist.ops-exempt", true);
                plugin.getConfig().set("whitelist.ops-exempt", !currentOpsExempt);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fOps exemption " + (!currentOpsExempt ? "§aenabled" : "§cdisabled"));
            } else {
                // Toggle bypass permissions
                boolean currentBypassPerms = plugin.getConfig().getBoolean("whitelist.bypass-permissions", true);
                plugin.getConfig().set("whitelist.bypass-permissions", !currentBypassPerms);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fBypass permissions " + (!currentBypassPerms ? "§aenabled" : "§cdisabled"));
            }

            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createAlertSettingsItem() {
        ItemStack item = new ItemStack(Material.BELL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lAlert Configuration");

        // Four alert flags are displayed, but the glint below reflects admin alerts only.
        boolean adminAlerts = plugin.getConfig().getBoolean("alerts.admin-alerts", true);
        boolean consoleLog = plugin.getConfig().getBoolean("alerts.console-logging", true);
        boolean discord = plugin.getConfig().getBoolean("alerts.discord-webhook", false);
        boolean sounds = plugin.getConfig().getBoolean("alerts.sound-effects", true);

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fAdmin Alerts: " + (adminAlerts ? "§aEnabled" : "§cDisabled"));
        lore.add("§fConsole Logging: " + (consoleLog ? "§aEnabled" : "§cDisabled"));
        lore.add("§fDiscord Webhook: " + (discord ? "§aEnabled" : "§cDisabled"));
        lore.add("§fSound Effects: " + (sounds ? "§aEnabled" : "§cDisabled"));
        lore.add("§7");
        lore.add("§fShift-click to cycle through");
        lore.add("§fdifferent alert types");
        lore.add("§7");
        lore.add("§c▸ §fClick to toggle alerts");

        meta.setLore(lore);
        if (adminAlerts) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

            // Shift is checked before right click, so shift with either button flips the group
            // rather than sound effects alone.
            if (event.isShiftClick()) {
                // Toggle all other alert settings
                boolean currentConsoleLog = plugin.getConfig().getBoolean("alerts.console-logging", true);
                boolean currentDiscord = plugin.getConfig().getBoolean("alerts.discord-webhook", false);
                boolean currentSounds = plugin.getConfig().getBoolean("alerts.sound-effects", true);

                // Each flag is inverted on its own rather than set to one shared value, so mixed
                // states stay mixed: true, false, true becomes false, true, false. Admin alerts
                // are not part of this group.
                plugin.getConfig().set("alerts.console-logging", !currentConsoleLog);
                plugin.getConfig().set("alerts.discord-webhook", !currentDiscord);
                plugin.getConfig().set("alerts.sound-effects", !currentSounds);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fToggled all alert settings");
            } else if (event.isRightClick()) {
                // Toggle sound effects
                boolean currentSounds = plugin.getConfig().getBoolean("alerts.sound-effects", true);
                plugin.getConfig().set("alerts.sound-effects", !currentSounds);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fSound effects " + (!currentSounds ? "§aenabled" : "§cdisabled"));
            } else {
                // Toggle admin alerts
                boolean currentAdminAlerts = plugin.getConfig().getBoolean("alerts.admin-alerts", true);
                plugin.getConfig().set("alerts.admin-alerts", !currentAdminAlerts);
                plugin.saveConfig();
                viewer.sendMessage("§c§lItemCheck §f§l→ §fAdmin alerts " + (!currentAdminAlerts ? "§aenabled" : "§cdisabled"));
            }

            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createDebugModeItem() {
        // The icon material itself switches with debug state, in addition to the glint and status
        // line.
        ItemStack item = new ItemStack(plugin.isDebugMode() ? Material.REDSTONE_TORCH : Material.TORCH);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lDebug Mode");

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fStatus: " + (plugin.isDebugMode() ? "§aEnabled" : "§cDisabled"));
        lore.add("§7");
        lore.add("§fEnables verbose logging");
        lore.add("§fand detailed information");
        lore.add("§7");
        lore.add("§c▸ §fClick to toggle");

        meta.setLore(lore);
        if (plugin.isDebugMode()) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Debug state goes through the plugin's setter rather than a config key in this class;
            // the message reads it back after the setter, so it reports the resulting state.
            plugin.setDebugMode(!plugin.isDebugMode());
            viewer.sendMessage("§c§lItemCheck §f§l→ §fDebug mode " + (plugin.isDebugMode() ? "§aenabled" : "§cdisabled"));
            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createDetectionWeightsItem() {
        ItemStack item = new ItemStack(Material.ANVIL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lDetection Weights");

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fCustomize confidence weights");
        lore.add("§ffor each detection type");
        lore.add("§7");
        lore.add("§fFine-tune detection accuracy");
        lore.add("§fper flag type");
        lore.add("§7");
        lore.add("§c▸ §fClick to customize");

        meta.setLore(lore);
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Hands the viewer to a separate weights menu; this instance is not rebuilt or
            // reshown.
            new DetectionWeightsGUI(plugin, viewer).open();
        });
    }

    private GuiItem createParticleEffectsItem() {
        // As with debug mode, the material switches with the enabled state.
        ItemStack item = new ItemStack(plugin.getParticleEffectsManager().isEnabled() ? Material.BLAZE_POWDER : Material.GUNPOWDER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§lParticle Effects");

        boolean enabled = plugin.getParticleEffectsManager().isEnabled();

        List<String> lore = new ArrayList<>();
        lore.add("§7");
        lore.add("§fStatus: " + (enabled ? "§aEnabled" : "§cDisabled"));
        lore.add("§7");
        lore.add("§fShow particles on");
        lore.add("§fflagged items in player");
        lore.add("§finventories");
        lore.add("§7");
        lore.add("§fLow: §aHappy particles");
        lore.add("§fMedium: §6Flame particles");
        lore.add("§fHigh: §5Soul flame particles");
        lore.add("§7");
        lore.add("§c▸ §fClick to toggle");

        meta.setLore(lore);
        if (enabled) {
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Toggles from the enabled value captured when this item was built; because each click
            // rebuilds the menu, that captured value is refreshed after every change made here.
            plugin.getParticleEffectsManager().setEnabled(!enabled);
            viewer.sendMessage("§c§lItemCheck §f§l→ §fParticle effects " + (!enabled ? "§aenabled" : "§cdisabled"));
            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createBackItem() {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§c§l← Back");
        meta.setLore(List.of("§7", "§fReturn to dashboard"));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Opens a new dashboard menu for the viewer in place of this one.
            new AdminDashboard(plugin, viewer).open();
        });
    }

    private GuiItem createReloadItem() {
        ItemStack item = new ItemStack(Material.REPEATER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§e§lReload Config");
        meta.setLore(List.of("§7", "§fReload configuration", "§ffrom config.yml", "§7", "§e▸ §fClick to reload"));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            // Reloads through the plugin, then rebuilds so every item's lore shows the values now
            // in effect.
            plugin.reloadPlugin();
            viewer.sendMessage("§c§lItemCheck §f§l→ §eConfiguration reloaded successfully!");
            createGui();
            gui.show(viewer);
        });
    }

    private GuiItem createSaveItem() {
        ItemStack item = new ItemStack(Material.EMERALD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§a§lSave Settings");
        meta.setLore(List.of("§7", "§fSave configuration", "§fto config.yml", "§7", "§a▸ §fClick to save"));
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            viewer.playSound(viewer.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 2.0f);
            // Writes the in-memory config to file; the menu is not rebuilt since no displayed
            // value changes, and most setting handlers above already save after each change.
            plugin.saveConfig();
            viewer.sendMessage("§c§lItemCheck §f§l→ §aConfiguration saved successfully!");
        });
    }

    private GuiItem createResetItem() {
        ItemStack item = new ItemStack(Material.TNT);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§4§lReset to Defaults");
        meta.setLore(List.of("§7", "§fReset all settings", "§fto default values", "§7", "§4▸ §fShift-click to reset"));
        item.setItemMeta(meta);

        return new GuiItem(item, event -> {
            // Only a shift-click resets; any other click just warns, so a single stray click
            // cannot wipe the settings.
            if (event.isShiftClick()) {
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_TNT_PRIMED, 1.0f, 1.0f);
                
                // Reset all detection settings to defaults
                plugin.getConfig().set("detection.sensitivity", "MEDIUM");
                plugin.getConfig().set("velocity.enabled", true);
                plugin.getConfig().set("velocity.time-window-ms", 5000);
                plugin.getConfig().set("cluster.threshold", 5);
                plugin.getConfig().set("cluster.time-window-ms", 3000);
                plugin.getConfig().set("cluster.enabled", true);
                plugin.getConfig().set("grace-period.join", 30000);
                plugin.getConfig().set("grace-period.teleport", 10000);
                plugin.getConfig().set("grace-period.world-change", 15000);
                plugin.getConfig().set("punishment.mode", "progressive");
                plugin.getConfig().set("punishment.auto-ban", false);
                plugin.getConfig().set("whitelist.bypass-permissions", true);
                plugin.getConfig().set("whitelist.ops-exempt", true);
                plugin.getConfig().set("alerts.admin-alerts", true);
                plugin.getConfig().set("alerts.console-logging", true);
                plugin.getConfig().set("alerts.discord-webhook", false);
                plugin.getConfig().set("alerts.sound-effects", true);
                
                // Saved before reloadPlugin runs, so the restored defaults are already in the file
                // when the plugin reloads.
                plugin.saveConfig();
                plugin.reloadPlugin();
                viewer.sendMessage("§c§lItemCheck §f§l→ §cSettings reset to defaults!");
                createGui();
                gui.show(viewer);
            } else {
                // A distinct refusal sound and message tell the viewer that a shift-click is
                // needed to confirm.
                viewer.playSound(viewer.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                viewer.sendMessage("§c§lItemCheck §f§l→ §cShift-click to confirm reset!");
            }
        });
    }

    /**
     * Shows whichever menu gui currently holds: the one built in the constructor, or the latest
     * rebuild after a click.
     */
    public void open() {
        gui.show(viewer);
    }
}
