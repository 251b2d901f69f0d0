/*
 * Moves items for one hopper block per call: it can pull from the container directly above, then
 * pushes toward the block the hopper faces, and each direction is limited to the configured
 * transfer amount. Crafters get their own slot search that skips disabled slots, and furnaces
 * receive into a single slot chosen by direction. Each successful move adds to a per-second
 * counter keyed by the second set through setCurrentTickSecond, and once that counter reaches the
 * configured maximum, later hoppers are skipped until the second changes. The caller sets the
 * current second before processing hoppers in it.
 */
package dev.telrolio.ultimatehopper.managers;

import dev.telrolio.ultimatehopper.UltimateHopper;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.Crafter;
import org.bukkit.block.Hopper;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HopperManager {

    private final UltimateHopper plugin;
    private final HopperConfig   config;

    // Global item move counter: epoch second -> items moved in that second
    private final Map<Long, Integer> itemsMovedThisSecond = new HashMap<>();
    /**
     * The second that recordItemsMoved adds to and hitRateLimit reads; it stays 0 until the task
     * sets a real second.
     */
    private long currentTickSecond = 0;

    public HopperManager(UltimateHopper plugin, HopperConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void setCurrentTickSecond(long second) {
        if (second != currentTickSecond) {
            // Clean up old entries
            long cutoff = second - 2;
            // Keys older than two seconds before the new one are dropped, so the map holds only a
            // few entries: moving to second 100 sets the cutoff at 98, removes 97 and keeps 98 and
            // 99.
            itemsMovedThisSecond.entrySet().removeIf(e -> e.getKey() < cutoff);
            currentTickSecond = second;
        }
    }

    // -----------------------------------------------------------------------
    // Main hopper processing
    // -----------------------------------------------------------------------

    public void processHopper(Block block) {
        // The cached block may have changed since it was cached, so its type and state are checked
        // again before the cast.
        if (block.getType() != Material.HOPPER) return;
        if (!(block.getState() instanceof Hopper)) return;

        Hopper hopper = (Hopper) block.getState();

        // Rate limit check
        if (hitRateLimit()) return;

        // The rate limit is checked once per hopper, before any move, so a hopper that starts just
        // under the maximum can still pull and push up to the transfer amount each.
        Inventory hopperInv = hopper.getInventory();

        // --- Pull: from container directly above ---
        if (config.isPickupFromContainer()) {
            // Pulling before pushing lets items taken from above be pushed onward in the same
            // call.
            pullFromAboveContainer(block, hopperInv);
        }

        // --- Push: to inventory in facing direction ---
        BlockFace facing = getHopperFacing(block);
        pushToFacing(block, hopperInv, facing);
    }

    private BlockFace getHopperFacing(Block block) {
        if (block.getBlockData() instanceof org.bukkit.block.data.type.Hopper) {
            return ((org.bukkit.block.data.type.Hopper) block.getBlockData()).getFacing();
        }
        // Falls back to DOWN when the block data is not hopper data.
        return BlockFace.DOWN;
    }

    // -----------------------------------------------------------------------
    // Pull items from the container above
    // -----------------------------------------------------------------------
    private void pullFromAboveContainer(Block hopperBlock, Inventory hopperInv) {
        Block above = hopperBlock.getRelative(BlockFace.UP);
        Inventory source = getContainerInventory(above);
        if (source == null) return;

        // The budget is shared across slots: with an amount of 8, a stack of 5 followed by a stack
        // of 10 gives 5 from the first and 3 from the second.
        int budget = config.getTransferAmount();
        // A furnace gives only its result (slot 2), a brewing stand only its bottles (slots 0-2).
        int first = source instanceof FurnaceInventory ? 2 : 0;
        // A furnace scans only slot 2 (first 2, end 3), a brewing stand slots 0 to 2, and any
        // other container every slot.
        int end   = source instanceof FurnaceInventory || source instanceof BrewerInventory ? 3 : source.getSize();

        for (int i = first; i < end && budget > 0; i++) {
            ItemStack item = source.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;
            // This only shows that some room exists; the real amount taken comes from the leftover
            // returned by addItem below.
            if (!canAcceptItem(hopperInv, item)) continue;

            int canMove  = Math.min(item.getAmount(), budget);
            ItemStack toMove = item.clone();
            toMove.setAmount(canMove);

            // addItem returns any leftover items that did not fit
            Map<Integer, ItemStack> leftover = hopperInv.addItem(toMove);
            // A single stack is added, so only key 0 can hold leftover: offering 8 with 3 left
            // over counts as 5 moved.
            int actuallyMoved = canMove - (leftover.isEmpty() ? 0 : leftover.get(0).getAmount());

            if (actuallyMoved > 0) {
                // Remove moved amount from source
                int remaining = item.getAmount() - actuallyMoved;
                // The source slot is emptied when the whole stack moved, or rewritten with the
                // reduced amount.
                if (remaining <= 0) {
                    source.setItem(i, null);
                } else {
                    ItemStack updated = item.clone();
                    updated.setAmount(remaining);
                    source.setItem(i, updated);
                }
                budget -= actuallyMoved;
                recordItemsMoved(actuallyMoved);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Push items to the block the hopper faces
    // -----------------------------------------------------------------------
    private void pushToFacing(Block hopperBlock, Inventory hopperInv, BlockFace face) {
        // With skip-invalid-destination off, an air target still reaches getContainerInventory,
        // which returns null for air, so the push ends there as well.
        Block target = hopperBlock.getRelative(face);

        // Skip invalid destinations if configured
        if (config.isSkipInvalidDestination() && target.getType() == Material.AIR) return;

        // Special handling for Crafter — it rejects disabled slots
        if (target.getType() == Material.CRAFTER) {
            // Returning here keeps crafters off the generic path and its addItem call.
            pushToCrafter(target, hopperInv);
            return;
        }

        Inventory targetInv = getContainerInventory(target);
        if (targetInv == null) return;

        int budget = config.getTransferAmount();
        // A furnace takes items from above into its smelting slot (0), and only fuel from the side,
        // into its fuel slot (1).
        boolean furnace     = targetInv instanceof FurnaceInventory;
        // Facing DOWN sends items to the smelting slot 0; any other face sends them to the fuel
        // slot 1.
        int     furnaceSlot = face == BlockFace.DOWN ? 0 : 1;

        for (int i = 0; i < hopperInv.getSize() && budget > 0; i++) {
            ItemStack item = hopperInv.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;
            // This checks the whole target inventory, not the chosen furnace slot; for furnaces,
            // addToSlot then decides how much really fits.
            if (!canAcceptItem(targetInv, item)) continue;
            if (furnace && furnaceSlot == 1 && !item.getType().isFuel()) continue;

            int canMove = Math.min(item.getAmount(), budget);
            ItemStack toMove = item.clone();
            toMove.setAmount(canMove);

            // addItem returns leftover — items that could not fit
            Map<Integer, ItemStack> leftover = furnace ? addToSlot(targetInv, furnaceSlot, toMove) : targetInv.addItem(toMove);
            // addToSlot reports leftover under key 0 just like addItem, so this subtraction works
            // for both paths.
            int actuallyMoved = canMove - (leftover.isEmpty() ? 0 : leftover.get(0).getAmount());

            if (actuallyMoved > 0) {
                int remaining = item.getAmount() - actuallyMoved;
                if (remaining <= 0) {
                    hopperInv.setItem(i, null);
                } else {
                    ItemStack updated = item.clone();
                    updated.setAmount(remaining);
                    hopperInv.setItem(i, updated);
                }
                budget -= actuallyMoved;
                recordItemsMoved(actuallyMoved);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Crafter-specific push (skips disabled slots)
    // -----------------------------------------------------------------------
    private void pushToCrafter(Block crafterBlock, Inventory hopperInv) {
        if (!(crafterBlock.getState() instanceof Crafter)) return;
        Crafter crafterState = (Crafter) crafterBlock.getState();
        Inventory crafterInv = crafterState.getInventory();

        // As with the generic push, one budget covers all hopper slots in this call.
        int budget = config.getTransferAmount();

        for (int i = 0; i < hopperInv.getSize() && budget > 0; i++) {
            ItemStack item = hopperInv.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            // Find first enabled, non-full slot for this item
            int targetSlot = -1;
            // Takes the first enabled slot that is empty or holds a similar stack with room: with
            // slot 0 disabled and slot 1 empty, slot 1 is chosen.
            for (int j = 0; j < crafterInv.getSize(); j++) {
                if (crafterState.isSlotDisabled(j)) continue;
                ItemStack cur = crafterInv.getItem(j);
                if (cur == null || cur.getType() == Material.AIR) {
                    targetSlot = j;
                    break;
                }
                if (cur.isSimilar(item) && cur.getAmount() < cur.getMaxStackSize()) {
                    targetSlot = j;
                    break;
                }
            }
            if (targetSlot == -1) continue; // No usable slot for this item

            ItemStack cur      = crafterInv.getItem(targetSlot);
            int       canMove  = Math.min(item.getAmount(), budget);

            if (cur != null && cur.getType() != Material.AIR) {
                // A partial stack caps the move at its free room: 60 of 64 with a budget of 8
                // moves 4.
                canMove = Math.min(canMove, cur.getMaxStackSize() - cur.getAmount());
            }
            if (canMove <= 0) continue;

            if (cur == null || cur.getType() == Material.AIR) {
                ItemStack toMove = item.clone();
                toMove.setAmount(canMove);
                crafterInv.setItem(targetSlot, toMove);
            } else {
                cur.setAmount(cur.getAmount() + canMove);
            }

            // The hopper slot is emptied or reduced by exactly the amount placed in the crafter.
            int remaining = item.getAmount() - canMove;
            if (remaining <= 0) {
                hopperInv.setItem(i, null);
            } else {
                ItemStack updated = item.clone();
                updated.setAmount(remaining);
                hopperInv.setItem(i, updated);
            }
            budget -= canMove;
            recordItemsMoved(canMove);
        }
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------
    private Inventory getContainerInventory(Block block) {
        // A null block is treated like a block with no inventory.
        if (block == null) return null;
        Material type = block.getType();
        // Ignore air and fluid blocks
        if (type == Material.AIR || type == Material.WATER || type == Material.LAVA) return null;

        // Hoppers are matched by type and state first; every other block falls through to the
        // Container check.
        if (type == Material.HOPPER && block.getState() instanceof Hopper h) {
            return h.getInventory();
        }

        if (block.getState() instanceof Container) {
            return ((Container) block.getState()).getInventory();
        }
        return null;
    }

    private boolean canAcceptItem(Inventory inv, ItemStack item) {
        // Returns true at the first empty slot or first similar stack below its max size; a full
        // inventory of other items gives false.
        for (ItemStack slot : inv.getContents()) {
            if (slot == null || slot.getType() == Material.AIR) return true;
            if (slot.isSimilar(item) && slot.getAmount() < slot.getMaxStackSize()) return true;
        }
        return false;
    }

    /** Like addItem, but into the one slot: returns what did not fit under key 0. */
    private Map<Integer, ItemStack> addToSlot(Inventory inv, int slot, ItemStack item) {
        ItemStack cur   = inv.getItem(slot);
        boolean   empty = cur == null || cur.getType() == Material.AIR;
        // Room is the full max stack size for an empty slot, the free space for a similar stack,
        // and 0 for a different item.
        int       fits  = empty ? item.getMaxStackSize() : cur.isSimilar(item) ? cur.getMaxStackSize() - cur.getAmount() : 0;
        int       moved = Math.max(0, Math.min(fits, item.getAmount()));
        ItemStack stack = item.clone();
        // With 60 coal in the slot and 8 offered, fits is 4 and moved is 4, so the slot becomes 64
        // and 4 come back under key 0.
        stack.setAmount((empty ? 0 : cur.getAmount()) + moved);
        if (moved > 0) inv.setItem(slot, stack);
        ItemStack rest = item.clone();
        rest.setAmount(item.getAmount() - moved);
        // An empty map means everything fit, which matches how callers read the result of addItem.
        return moved < item.getAmount() ? Map.of(0, rest) : Map.of();
    }

    private void recordItemsMoved(int count) {
        // Counting only happens when a positive per-second limit is set, so otherwise the map
        // stays empty.
        if (config.getMaxItemsPerSecond() <= 0) return;
        itemsMovedThisSecond.merge(currentTickSecond, count, Integer::sum);
    }

    private boolean hitRateLimit() {
        if (config.getMaxItemsPerSecond() <= 0) return false;
        int total = itemsMovedThisSecond.getOrDefault(currentTickSecond, 0);
        // Reaching the limit exactly also blocks: with a maximum of 64 and 64 already moved this
        // second, the next hopper is skipped.
        return total >= config.getMaxItemsPerSecond();
    }

    /**
     * Drops every count, so the current second starts again from zero.
     */
    public void clearStats() {
        itemsMovedThisSecond.clear();
    }
}
