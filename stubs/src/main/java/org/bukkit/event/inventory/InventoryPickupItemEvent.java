// Stand-in for the Bukkit API: an inventory (a hopper) picking up an item lying on it.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryPickupItemEvent extends Event implements Cancellable {

    private final Inventory inventory;
    private boolean         cancelled;

    public InventoryPickupItemEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }

    @Override public boolean isCancelled()               { return cancelled; }
    @Override public void    setCancelled(boolean cancel) { cancelled = cancel; }
}
