// Stand-in for the Bukkit API (org.bukkit.event.enchantment.EnchantItemEvent); see README.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends InventoryEvent implements Cancellable {

    private final Player enchanter;
    private final ItemStack item;
    private boolean cancelled;

    /**
     * Bukkit's constructor also takes the table block, level cost, enchantments and button, which
     * this stub lacks.
     */
    public EnchantItemEvent(Player enchanter, InventoryView view, ItemStack item) {
        super(view);
        this.enchanter = enchanter;
        this.item = item;
    }

    public Player getEnchanter() {
        return enchanter;
    }

    /** The item being enchanted (the live stack). */
    public ItemStack getItem() {
        return item;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
