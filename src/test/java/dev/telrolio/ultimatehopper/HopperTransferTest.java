package dev.telrolio.ultimatehopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Crafter;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInInventory;

class HopperTransferTest extends ServerTestBase {

    @Test
    void pullsAndPushesTransferAmountSharedAcrossSlots() throws Exception {
        start("transfer-amount: 8");
        Block[] chain = chain();
        Block upper = chain[0];
        Block lower = chain[2];
        inventory(upper).setItem(0, new ItemStack(Material.DIRT, 5));
        inventory(upper).setItem(1, new ItemStack(Material.COBBLESTONE, 10));

        // One tick takes all 5 dirt from slot 0 and the remaining 3 of the 8 from slot 1's
        // cobblestone (10 → 7). The hopper pushes those 8 into the lower chest in the same tick.
        ticks(1);
        assertNull(inventory(upper).getItem(0));
        assertEquals(7, inventory(upper).getItem(1).getAmount());
        assertEquals(8, count(lower));
    }

    @Test
    void noContainerPickupPullsNothingAndAmountBelowOneMovesOne() throws Exception {
        start("pickup-from-container: false", "transfer-amount: 0");
        Block[] chain = chain();
        Block upper  = chain[0];
        Block hopper = chain[1];
        Block lower  = chain[2];
        put(upper, Material.DIRT, 4);
        put(hopper, Material.DIRT, 4);

        // The upper chest keeps its 4 because pulling from containers is off. A transfer-amount of
        // 0 still moves 1 of the hopper's own 4 dirt down.
        ticks(1);
        assertEquals(4, count(upper));
        assertEquals(1, count(lower));
    }

    @Test
    void disabledMovesNothingAndLeavesVanillaMovesAlone() throws Exception {
        start("enabled: false", "pickup-from-world: false");
        Block[] chain = chain();
        Block upper  = chain[0];
        Block hopper = chain[1];
        Block lower  = chain[2];
        put(upper, Material.DIRT, 4);

        ticks(3);
        assertEquals(0, count(hopper) + count(lower));
        InventoryMoveItemEvent move = new InventoryMoveItemEvent(inventory(hopper), inventory(lower));
        InventoryPickupItemEvent pickup = new InventoryPickupItemEvent(inventory(hopper));
        // With enabled false the task moved nothing over three ticks. These hand-fired events show
        // the listener also cancels neither a hopper move nor a pickup, even with
        // pickup-from-world false.
        server.callEvent(move);
        server.callEvent(pickup);
        assertFalse(move.isCancelled() || pickup.isCancelled());
    }

    @Test
    void crafterGetsOnlyEnabledSlotsUpToTheMaxStack() throws Exception {
        start();
        Block hopper  = place(0, 63, 0, Material.HOPPER);
        Block crafter = place(1, 63, 0, Material.CRAFTER);
        ((org.bukkit.block.data.type.Hopper) hopper.getBlockData()).setFacing(BlockFace.EAST);
        ((Crafter) crafter.getState()).setSlotDisabled(0, true);
        inventory(crafter).setItem(1, new ItemStack(Material.ENDER_PEARL, 14));
        put(hopper, Material.ENDER_PEARL, 16);

        // Slot 0 stays empty because it is disabled. The first tick tops slot 1 up from 14 to the
        // ender pearl's stack size of 16, which takes 2 from the hopper (16 → 14). On the next
        // tick 8 go into slot 2.
        ticks(1);
        assertNull(inventory(crafter).getItem(0));
        assertEquals(16, inventory(crafter).getItem(1).getAmount());
        assertEquals(14, count(hopper));
        ticks(1);
        assertNull(inventory(crafter).getItem(0));
        assertEquals(8, inventory(crafter).getItem(2).getAmount());
    }

    @Test
    void furnaceAndBrewingStandSlotsFollowTheHopperSide() throws Exception {
        start();
        Block furnace = place(0, 63, 0, Material.FURNACE);
        Block above   = place(0, 64, 0, Material.HOPPER);
        Block side    = place(1, 63, 0, Material.HOPPER);
        Block below   = place(0, 62, 0, Material.HOPPER);
        ((org.bukkit.block.data.type.Hopper) side.getBlockData()).setFacing(BlockFace.WEST);
        inventory(furnace).setItem(2, new ItemStack(Material.DIRT, 3));
        put(above, Material.COBBLESTONE, 4);
        put(side, Material.DIRT, 2);
        put(side, Material.COAL, 3);
        Block stand = place(5, 63, 0, Material.BREWING_STAND);
        Block under = place(5, 62, 0, Material.HOPPER);
        inventory(stand).setItem(0, new ItemStack(Material.DIRT, 1));
        inventory(stand).setItem(3, new ItemStack(Material.COBBLESTONE, 1));
        inventory(stand).setItem(4, new ItemStack(Material.COAL, 1));

        // The top hopper feeds the input slot 0 (4 cobblestone). The west-facing side hopper feeds
        // the fuel slot 1 with its 3 coal and keeps its 2 dirt, since dirt is not fuel. The hopper
        // below drains the 3 dirt from output slot 2. Under the brewing stand, 1 of its 3 items
        // moves down and 2 stay.
        ticks(1);
        assertEquals(4, inventory(furnace).getItem(0).getAmount());
        assertEquals(Material.COAL, inventory(furnace).getItem(1).getType());
        assertNull(inventory(furnace).getItem(2));
        assertEquals(3, count(below));
        assertEquals(2, count(side));
        assertEquals(1, count(under));
        assertEquals(2, count(stand));
    }

    /** Two hoppers with four items each, each above its own chest; returns the chests. */
    private Block[] twoHoppersAboveChests() {
        Block[] lower = new Block[2];
        for (int i = 0; i < 2; i++) {
            // The hoppers stand two blocks apart, so neither feeds the other, and each one's 4
            // dirt goes into the chest below it.
            put(place(i * 2, 63, 0, Material.HOPPER), Material.DIRT, 4);
            lower[i] = place(i * 2, 62, 0, Material.CHEST);
        }
        return lower;
    }

    @Test
    void maxHoppersPerTickCapsTheHoppersOfARunAndTheRestGoNext() throws Exception {
        start("max-hoppers-per-tick: 1");
        Block[] lower = twoHoppersAboveChests();
        // With a cap of 1, the first tick runs one hopper, which moves its 4. The second tick runs
        // the other, bringing the total to 8.
        ticks(1);
        assertEquals(4, count(lower[0]) + count(lower[1]));
        ticks(1);
        assertEquals(8, count(lower[0]) + count(lower[1]));
    }

    @Test
    void maxItemsPerSecondStopsFurtherHoppers() throws Exception {
        start("max-items-per-second: 1");
        Block[] lower = twoHoppersAboveChests();
        // The first hopper still moves all 4 items even though the limit is 1. Only the hoppers
        // after it are stopped, so the total is 4, not 8.
        ticks(1);
        assertEquals(4, count(lower[0]) + count(lower[1]));
    }

    @Test
    void placedHoppersJoinTheCacheAndBrokenOrUnloadedOnesLeave() throws Exception {
        start();
        Block upper  = place(0, 64, 0, Material.CHEST);
        Block hopper = place(0, 63, 0, Material.HOPPER);
        place(1, 63, 0, Material.HOPPER);
        Block lower  = place(1, 62, 0, Material.CHEST);
        ((org.bukkit.block.data.type.Hopper) hopper.getBlockData()).setFacing(BlockFace.EAST);
        put(upper, Material.DIRT, 4);
        ticks(3);
        assertEquals(4, count(lower));

        // Both hoppers sit in chunk 0, so the unload drops both. The 4 new dirt then stay in the
        // upper chest.
        server.callEvent(new ChunkUnloadEvent(hopper.getChunk()));
        put(upper, Material.DIRT, 4);
        ticks(3);
        assertEquals(4, count(upper));
        // Loading the chunk brings its hoppers back, and the waiting 4 arrive, giving 8.
        server.callEvent(new ChunkLoadEvent(hopper.getChunk()));
        ticks(3);
        assertEquals(8, count(lower));

        // The break event removes the hopper from the cache.
        server.callEvent(new BlockBreakEvent(hopper));
        hopper.setType(Material.AIR);
        // The hopper is set back without a place event, so it is never re-added and the next 4
        // dirt stay up.
        hopper.setType(Material.HOPPER);
        put(upper, Material.DIRT, 4);
        ticks(3);
        assertEquals(4, count(upper));
    }

    @Test
    void vanillaMovesTouchingHoppersAndWorldPickupAreCancelled() throws Exception {
        start("pickup-from-world: false");
        Block hopper = place(0, 63, 0, Material.HOPPER);
        Block chest  = place(0, 62, 0, Material.CHEST);
        Block other  = place(1, 62, 0, Material.CHEST);
        InventoryMoveItemEvent fromHopper = new InventoryMoveItemEvent(inventory(hopper), inventory(chest));
        InventoryMoveItemEvent intoHopper = new InventoryMoveItemEvent(inventory(chest), inventory(hopper));
        InventoryMoveItemEvent chests     = new InventoryMoveItemEvent(inventory(chest), inventory(other));
        InventoryPickupItemEvent pickup   = new InventoryPickupItemEvent(inventory(hopper));
        // The cart's inventory has type HOPPER but its holder is an entity. The move into it is
        // expected to stay uncancelled, so the inventory type alone doesn't mark a move as a
        // hopper move.
        HopperMinecart cart = new HopperMinecart() {
            final Inventory inventory = new StandInInventory(InventoryType.HOPPER, this);
            @Override public Inventory getInventory() { return inventory; }
        };
        InventoryMoveItemEvent intoCart   = new InventoryMoveItemEvent(inventory(chest), cart.getInventory());
        server.callEvent(fromHopper);
        server.callEvent(intoHopper);
        server.callEvent(chests);
        server.callEvent(pickup);
        server.callEvent(intoCart);
        assertTrue(fromHopper.isCancelled() && intoHopper.isCancelled() && pickup.isCancelled());
        assertFalse(chests.isCancelled() || intoCart.isCancelled());
    }
}
