package dev.telrolio.ultimatehopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Crafter;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HopperTransferTest extends ServerTestBase {

    @Test
    void pullsAndPushesTransferAmountSharedAcrossSlots() throws Exception {
        start("transfer-amount: 8");
        Block[] chain = chain();
        Block upper = chain[0];
        Block lower = chain[2];
        inventory(upper).setItem(0, new ItemStack(Material.DIRT, 5));
        inventory(upper).setItem(1, new ItemStack(Material.COBBLESTONE, 10));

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

        ticks(1);
        assertNull(inventory(crafter).getItem(0));
        assertEquals(16, inventory(crafter).getItem(1).getAmount());
        assertEquals(14, count(hopper));
        ticks(1);
        assertNull(inventory(crafter).getItem(0));
        assertEquals(8, inventory(crafter).getItem(2).getAmount());
    }

    /** Two hoppers with four items each, each above its own chest; returns the items moved in one run. */
    private int movedByTwoHoppersInOneRun() {
        Block[] lower = new Block[2];
        for (int i = 0; i < 2; i++) {
            put(place(i * 2, 63, 0, Material.HOPPER), Material.DIRT, 4);
            lower[i] = place(i * 2, 62, 0, Material.CHEST);
        }
        ticks(1);
        return count(lower[0]) + count(lower[1]);
    }

    @Test
    void maxHoppersPerTickCapsTheHoppersOfARun() throws Exception {
        start("max-hoppers-per-tick: 1");
        assertEquals(4, movedByTwoHoppersInOneRun());
    }

    @Test
    void maxItemsPerSecondStopsFurtherHoppers() throws Exception {
        start("max-items-per-second: 1");
        assertEquals(4, movedByTwoHoppersInOneRun());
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

        server.callEvent(new ChunkUnloadEvent(hopper.getChunk()));
        put(upper, Material.DIRT, 4);
        ticks(3);
        assertEquals(4, count(upper));
        server.callEvent(new ChunkLoadEvent(hopper.getChunk()));
        ticks(3);
        assertEquals(8, count(lower));

        server.callEvent(new BlockBreakEvent(hopper));
        hopper.setType(Material.AIR);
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
        server.callEvent(fromHopper);
        server.callEvent(intoHopper);
        server.callEvent(chests);
        server.callEvent(pickup);
        assertTrue(fromHopper.isCancelled() && intoHopper.isCancelled() && pickup.isCancelled());
        assertFalse(chests.isCancelled());
    }
}
