// Stand-in for the server's Bukkit API: not the real server. Only the materials the plugin names or
// builds by name, and the world floor's, with the game's solidity, hardness and durability.
package org.bukkit;

public enum Material {
    AIR, WATER(false, 100f), LAVA(false, 100f), COBWEB(false, 4f), REPEATER(false, 0f),
    STONE(1.5f), BEDROCK(-1f), COBBLESTONE(2f), COBBLED_DEEPSLATE(3.5f), TUFF(1.5f), OBSIDIAN(50f), OAK_LOG(2f),
    MAGMA_BLOCK(0.5f), EMERALD_BLOCK(5f), SPAWNER(5f), TNT(0f), GRAY_STAINED_GLASS_PANE(0.3f),
    BLACK_STAINED_GLASS_PANE(0.3f), ZOMBIE_HEAD(1f), CREEPER_HEAD(1f),
    ARROW, BOOK, BREAD, CLOCK, COMPASS, DIAMOND, ENDER_PEARL, EXPERIENCE_BOTTLE, FEATHER, GOLDEN_APPLE, LAPIS_LAZULI,
    LIME_DYE, MILK_BUCKET, NETHERITE_INGOT, NETHERITE_UPGRADE_SMITHING_TEMPLATE, ORANGE_DYE, POTATO, POTION, RAW_COPPER,
    RAW_GOLD, RAW_IRON, REDSTONE, RED_DYE, ROTTEN_FLESH, SPECTRAL_ARROW, SPLASH_POTION, TOTEM_OF_UNDYING,
    VILLAGER_SPAWN_EGG, BOW(384), SHIELD(336),
    LEATHER_HELMET(55), LEATHER_CHESTPLATE(80), LEATHER_LEGGINGS(75), LEATHER_BOOTS(65),
    GOLDEN_HELMET(77), GOLDEN_CHESTPLATE(112), GOLDEN_LEGGINGS(105), GOLDEN_BOOTS(91),
    IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    DIAMOND_HELMET(363), DIAMOND_CHESTPLATE(528), DIAMOND_LEGGINGS(495), DIAMOND_BOOTS(429),
    NETHERITE_HELMET(407), NETHERITE_CHESTPLATE(592), NETHERITE_LEGGINGS(555), NETHERITE_BOOTS(481),
    WOODEN_PICKAXE(59), WOODEN_SWORD(59), WOODEN_AXE(59), WOODEN_SHOVEL(59),
    GOLDEN_PICKAXE(32), GOLDEN_SWORD(32), GOLDEN_AXE(32), GOLDEN_SHOVEL(32),
    IRON_PICKAXE(250), IRON_SWORD(250), IRON_AXE(250), IRON_SHOVEL(250),
    DIAMOND_PICKAXE(1561), DIAMOND_SWORD(1561), DIAMOND_AXE(1561), DIAMOND_SHOVEL(1561),
    NETHERITE_PICKAXE(2031), NETHERITE_SWORD(2031), NETHERITE_AXE(2031), NETHERITE_SHOVEL(2031);

    private final boolean solid;
    private final float hardness;
    private final short maxDurability;

    Material() { this(false, 0f, 0); }
    Material(float hardness) { this(true, hardness, 0); }
    Material(int maxDurability) { this(false, 0f, maxDurability); }
    Material(boolean solid, float hardness) { this(solid, hardness, 0); }

    Material(boolean solid, float hardness, int maxDurability) {
        this.solid = solid;
        this.hardness = hardness;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isSolid() { return solid; }
    /**
     * Materials that are only items give hardness 0 in this stub, unlike Bukkit, which throws
     * IllegalArgumentException when getHardness is called on a material that is not a block.
     */
    public float getHardness() { return hardness; }
    public short getMaxDurability() { return maxDurability; }
}
