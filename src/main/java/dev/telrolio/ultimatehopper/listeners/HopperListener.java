package dev.telrolio.ultimatehopper.listeners;

import dev.telrolio.ultimatehopper.UltimateHopper;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/**
 * Cancels vanilla hopper movement so that HopperTask and HopperManager perform all hopper
 * transfers themselves.
 */
public class HopperListener implements Listener {

    private final UltimateHopper plugin;

    public HopperListener(UltimateHopper plugin) {
        this.plugin = plugin;
    }

    /**
     * Intercepts hopper item transfers.
     * Only cancels the event when the source or destination is a hopper and no minecart
     * takes part, so those transfers are handled by our HopperTask instead.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent e) {
        // While the plugin is disabled, vanilla transfers run untouched.
        if (!plugin.getHopperConfig().isEnabled()) return;

        Inventory source = e.getSource();
        Inventory dest   = e.getDestination();

        // Only cancel transfers that touch a hopper inventory
        if (isHopperInventory(source) || isHopperInventory(dest)) {
            // Moves to or from a minecart stay vanilla, since HopperTask moves items between blocks
            // only.
            if (source.getHolder() instanceof Entity || dest.getHolder() instanceof Entity) return;
            // Runs at HIGHEST with ignoreCancelled, so moves already cancelled by other plugins
            // are left alone, and later non-MONITOR listeners can still see the cancellation.
            e.setCancelled(true);
        }
    }

    /**
     * Cancels world item pickup for hoppers if configured.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryPickupItem(InventoryPickupItemEvent e) {
        if (!plugin.getHopperConfig().isEnabled()) return;
        if (!isHopperInventory(e.getInventory())) return;
        // When world pickup is allowed, the vanilla pickup goes ahead unchanged.
        if (!plugin.getHopperConfig().isPickupFromWorld()) {
            e.setCancelled(true);
        }
    }

    /**
     * Registers a newly placed hopper into the cache immediately.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        // MONITOR with ignoreCancelled means only placements that actually happened reach the
        // cache.
        Block block = e.getBlockPlaced();
        if (block.getType() != Material.HOPPER) return;
        plugin.getHopperTask().onHopperPlaced(block);
    }

    /**
     * Removes broken hoppers from the cache.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Block block = e.getBlock();
        // The block is still a hopper while BlockBreakEvent fires, so this type check sees the
        // hopper being removed.
        if (block.getType() != Material.HOPPER) return;
        plugin.getHopperTask().onHopperBroken(block);
    }

    private boolean isHopperInventory(Inventory inv) {
        // A null inventory counts as not a hopper.
        if (inv == null) return false;
        return inv.getType() == InventoryType.HOPPER;
    }
}
