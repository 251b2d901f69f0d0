// Stand-in for the Bukkit API: the blocks and a few items, with their stack sizes and which burn.
package org.bukkit;

public enum Material {
    AIR, WATER, LAVA, HOPPER, CHEST, CRAFTER, FURNACE, BREWING_STAND, COBBLESTONE, DIRT, ENDER_PEARL(16), COAL(64, true);

    private final int     maxStackSize;
    private final boolean fuel;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this(maxStackSize, false);
    }

    Material(int maxStackSize, boolean fuel) {
        this.maxStackSize = maxStackSize;
        this.fuel         = fuel;
    }

    public boolean isFuel() {
        return fuel;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
