// Stand-in for the Bukkit API: the server moving an item from one inventory to another.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryMoveItemEvent extends Event implements Cancellable {

    private final Inventory source;
    private final Inventory destination;
    private boolean         cancelled;

    /**
     * Unlike Bukkit's, carries no moved item and no initiator, only the two inventories.
     */
    public InventoryMoveItemEvent(Inventory source, Inventory destination) {
        this.source      = source;
        this.destination = destination;
    }

    public Inventory getSource()      { return source; }
    public Inventory getDestination() { return destination; }

    @Override public boolean isCancelled()               { return cancelled; }
    @Override public void    setCancelled(boolean cancel) { cancelled = cancel; }
}
