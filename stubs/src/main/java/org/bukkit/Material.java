// Stand-in for the Bukkit API (org.bukkit.Material); see README.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // Blocks
    AIR(true), CAVE_AIR(true), VOID_AIR(true), STONE(true), DEEPSLATE(true), COBBLESTONE(true), DIRT(true),
    GRASS_BLOCK(true), SAND(true), GRAVEL(true), NETHERRACK(true), OBSIDIAN(true), BEDROCK(true), OAK_LOG(true),
    OAK_PLANKS(true), GLASS(true), GLASS_PANE(true), WHITE_STAINED_GLASS_PANE(true), GRAY_STAINED_GLASS_PANE(true),
    BLACK_STAINED_GLASS_PANE(true), RED_STAINED_GLASS_PANE(true), LIME_STAINED_GLASS_PANE(true), WHITE_WOOL(true),
    RED_WOOL(true), LIME_WOOL(true),
    COAL_ORE(true), DEEPSLATE_COAL_ORE(true), IRON_ORE(true), DEEPSLATE_IRON_ORE(true), COPPER_ORE(true),
    DEEPSLATE_COPPER_ORE(true), GOLD_ORE(true), DEEPSLATE_GOLD_ORE(true), REDSTONE_ORE(true),
    DEEPSLATE_REDSTONE_ORE(true), LAPIS_ORE(true), DEEPSLATE_LAPIS_ORE(true), DIAMOND_ORE(true),
    DEEPSLATE_DIAMOND_ORE(true), EMERALD_ORE(true), DEEPSLATE_EMERALD_ORE(true), NETHER_GOLD_ORE(true),
    NETHER_QUARTZ_ORE(true), ANCIENT_DEBRIS(true),
    COAL_BLOCK(true), IRON_BLOCK(true), GOLD_BLOCK(true), REDSTONE_BLOCK(true), LAPIS_BLOCK(true),
    DIAMOND_BLOCK(true), EMERALD_BLOCK(true), NETHERITE_BLOCK(true),
    CHEST(true), TRAPPED_CHEST(true), ENDER_CHEST(true), BARREL(true), HOPPER(true), DROPPER(true), DISPENSER(true),
    FURNACE(true), BLAST_FURNACE(true), SMOKER(true), BREWING_STAND(true), CRAFTING_TABLE(true),
    ENCHANTING_TABLE(true), ANVIL(true), SMITHING_TABLE(true), GRINDSTONE(true), BEACON(true), BELL(true),
    LECTERN(true), BOOKSHELF(true), TNT(true), TORCH(true), REDSTONE_TORCH(true), REPEATER(true), COMPARATOR(true),
    LEVER(true), SPAWNER(true), PLAYER_HEAD(true), BARRIER(true),
    SHULKER_BOX(true), WHITE_SHULKER_BOX(true), ORANGE_SHULKER_BOX(true), MAGENTA_SHULKER_BOX(true),
    LIGHT_BLUE_SHULKER_BOX(true), YELLOW_SHULKER_BOX(true), LIME_SHULKER_BOX(true), PINK_SHULKER_BOX(true),
    GRAY_SHULKER_BOX(true), LIGHT_GRAY_SHULKER_BOX(true), CYAN_SHULKER_BOX(true), PURPLE_SHULKER_BOX(true),
    BLUE_SHULKER_BOX(true), BROWN_SHULKER_BOX(true), GREEN_SHULKER_BOX(true), RED_SHULKER_BOX(true),
    BLACK_SHULKER_BOX(true),

    // Items
    DIAMOND, EMERALD, IRON_INGOT, GOLD_INGOT, COPPER_INGOT, NETHERITE_INGOT, NETHERITE_SCRAP, RAW_IRON, RAW_GOLD,
    RAW_COPPER, COAL, REDSTONE, LAPIS_LAZULI, QUARTZ, GOLD_NUGGET, STICK, STRING, FEATHER, LEATHER, PAPER, BOOK,
    WRITABLE_BOOK, WRITTEN_BOOK, ENCHANTED_BOOK, NAME_TAG, ARROW, BONE, GUNPOWDER, BLAZE_ROD, BLAZE_POWDER,
    ENDER_PEARL, ENDER_EYE, SNOWBALL, EGG, SLIME_BALL, GHAST_TEAR, NETHER_STAR, NETHER_WART, GLOWSTONE_DUST, SUGAR,
    SPIDER_EYE, FERMENTED_SPIDER_EYE, MAGMA_CREAM, GLASS_BOTTLE, POTION, SPLASH_POTION, LINGERING_POTION,
    EXPERIENCE_BOTTLE, TOTEM_OF_UNDYING, SHULKER_SHELL, HEART_OF_THE_SEA, HONEYCOMB, ROTTEN_FLESH, CLOCK, COMPASS,
    MAP, SPYGLASS, SADDLE, BUCKET, WATER_BUCKET, LAVA_BUCKET, MINECART, CHEST_MINECART, APPLE, GOLDEN_APPLE,
    ENCHANTED_GOLDEN_APPLE, BREAD, COOKED_BEEF, CARROT, POTATO, WHEAT, WHEAT_SEEDS, COD, SALMON,
    ELYTRA, SHIELD, BOW, CROSSBOW, TRIDENT, MACE, FISHING_ROD, SHEARS, FLINT_AND_STEEL,
    WOODEN_SWORD, WOODEN_PICKAXE, WOODEN_AXE, WOODEN_SHOVEL, WOODEN_HOE,
    STONE_SWORD, STONE_PICKAXE, STONE_AXE, STONE_SHOVEL, STONE_HOE,
    IRON_SWORD, IRON_PICKAXE, IRON_AXE, IRON_SHOVEL, IRON_HOE,
    GOLDEN_SWORD, GOLDEN_PICKAXE, GOLDEN_AXE, GOLDEN_SHOVEL, GOLDEN_HOE,
    DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_SHOVEL, DIAMOND_HOE,
    NETHERITE_SWORD, NETHERITE_PICKAXE, NETHERITE_AXE, NETHERITE_SHOVEL, NETHERITE_HOE,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS, TURTLE_HELMET;

    private static final String[] TIERS = {"WOODEN", "STONE", "IRON", "GOLDEN", "DIAMOND", "NETHERITE", "LEATHER", "CHAINMAIL", "TURTLE"};
    private static final int[] TOOL_DURABILITY = {59, 131, 250, 32, 1561, 2031, 0, 0, 0};
    private static final int[] ARMOUR_FACTOR = {0, 0, 15, 7, 33, 37, 5, 15, 25};
    private static final String[] TOOLS = {"SWORD", "PICKAXE", "AXE", "SHOVEL", "HOE"};
    private static final String[] ARMOUR = {"HELMET", "CHESTPLATE", "LEGGINGS", "BOOTS"};
    private static final int[] ARMOUR_BASE = {11, 16, 15, 13};

    private final boolean block;

    Material() {
        this(false);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isBlock() {
        return block;
    }

    public int getMaxStackSize() {
        String n = name();
        if (getMaxDurability() > 0 || n.endsWith("SHULKER_BOX") || n.endsWith("POTION") || n.equals("WRITABLE_BOOK")
                || n.equals("ENCHANTED_BOOK") || n.equals("TOTEM_OF_UNDYING") || n.equals("SADDLE")
                || n.endsWith("_BUCKET") || n.endsWith("MINECART") || n.equals("SPYGLASS")) {
            return 1;
        }
        if (n.equals("ENDER_PEARL") || n.equals("SNOWBALL") || n.equals("EGG") || n.equals("BUCKET") || n.equals("WRITTEN_BOOK")) {
            return 16;
        }
        return 64;
    }

    public short getMaxDurability() {
        switch (this) {
            case ELYTRA: return 432;
            case SHIELD: return 336;
            case BOW: return 384;
            case CROSSBOW: return 465;
            case TRIDENT: return 250;
            case MACE: return 500;
            case FISHING_ROD: case FLINT_AND_STEEL: return 64;
            case SHEARS: return 238;
            default: break;
        }
        int cut = name().indexOf('_');
        if (cut < 0) return 0;
        String tier = name().substring(0, cut);
        String piece = name().substring(cut + 1);
        for (int t = 0; t < TIERS.length; t++) {
            if (!TIERS[t].equals(tier)) continue;
            for (String tool : TOOLS) {
                if (tool.equals(piece)) return (short) TOOL_DURABILITY[t];
            }
            for (int a = 0; a < ARMOUR.length; a++) {
                if (ARMOUR[a].equals(piece)) return (short) (ARMOUR_BASE[a] * ARMOUR_FACTOR[t]);
            }
        }
        return 0;
    }

    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "");
        return getMaterial(n.replaceAll("\\s+", "_"));
    }
}
