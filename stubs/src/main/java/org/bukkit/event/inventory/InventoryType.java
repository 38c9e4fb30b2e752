// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType); see README.
package org.bukkit.event.inventory;

/**
 * Only these constants and no sizes; Bukkit's also has LECTERN, LOOM and getDefaultSize.
 */
public enum InventoryType {
    CHEST("Chest"), DISPENSER("Dispenser"), DROPPER("Dropper"), FURNACE("Furnace"), WORKBENCH("Crafting"),
    CRAFTING("Crafting"), ENCHANTING("Enchanting"), BREWING("Brewing"), PLAYER("Player"), CREATIVE("Creative"),
    MERCHANT("Villager"), ENDER_CHEST("Ender Chest"), ANVIL("Repairing"), SMITHING("Upgrade Gear"),
    BEACON("container.beacon"), HOPPER("Item Hopper"), SHULKER_BOX("Shulker Box"), BARREL("Barrel"),
    BLAST_FURNACE("Blast Furnace"), SMOKER("Smoker"), GRINDSTONE("Repair & Disenchant");

    private final String title;

    InventoryType(String defaultTitle) {
        this.title = defaultTitle;
    }

    public String getDefaultTitle() {
        return title;
    }

    public enum SlotType {
        RESULT, CRAFTING, ARMOR, CONTAINER, QUICKBAR, OUTSIDE, FUEL
    }
}
