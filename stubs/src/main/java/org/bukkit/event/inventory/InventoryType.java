// Stand-in for the Bukkit API.
package org.bukkit.event.inventory;

public enum InventoryType {
    /**
     * Only five of Bukkit's types.
     */
    CHEST(27), HOPPER(5), CRAFTER(9), FURNACE(3), BREWING(5);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }
}
