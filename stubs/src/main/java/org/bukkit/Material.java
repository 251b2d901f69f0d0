// Stand-in for the Bukkit API: the blocks and a few items, with their stack sizes.
package org.bukkit;

public enum Material {
    AIR, WATER, LAVA, HOPPER, CHEST, CRAFTER, COBBLESTONE, DIRT, ENDER_PEARL(16);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
