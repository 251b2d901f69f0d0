// Stand-in for a block of a Minecraft world: its type and, for a hopper, chest, crafter, furnace or
// brewing stand, its live inventory; a hopper faces DOWN until set, and a crafter's slots can be
// disabled.
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Crafter;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StandInBlock implements Block {

    private final StandInWorld world;
    private final int          x;
    private final int          y;
    private final int          z;
    private Material           type = Material.AIR;
    private Inventory          inventory;
    private BlockData          data = new BlockData() { };
    private final Set<Integer> disabledSlots = new HashSet<>();

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x     = x;
        this.y     = y;
        this.z     = z;
    }

    @Override
    public Material getType() {
        return type;
    }

    /** A new type comes with an empty inventory for a container, and new block data. */
    @Override
    public void setType(Material type) {
        this.type = type;
        inventory = switch (type) {
            case HOPPER        -> new StandInInventory(InventoryType.HOPPER, new HopperState());
            case CHEST         -> new StandInInventory(InventoryType.CHEST, new ContainerState());
            case CRAFTER       -> new StandInInventory(InventoryType.CRAFTER, new CrafterState());
            case FURNACE       -> new StandInInventory.Furnace(new ContainerState());
            case BREWING_STAND -> new StandInInventory.Brewer(new ContainerState());
            default            -> null;
        };
        data = type == Material.HOPPER ? new HopperData() : new BlockData() { };
        disabledSlots.clear();
    }

    @Override
    public BlockState getState() {
        return switch (type) {
            case HOPPER  -> new HopperState();
            case CRAFTER -> new CrafterState();
            default      -> inventory != null ? new ContainerState() : new PlainState();
        };
    }

    @Override
    public BlockData getBlockData() {
        // Returns the live data, so setFacing changes the block at once, while Bukkit returns a
        // copy that needs setBlockData.
        return data;
    }

    @Override
    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    private class PlainState implements BlockState {
        @Override public Material getType()  { return type; }
        @Override public Block    getBlock() { return StandInBlock.this; }
    }

    private class ContainerState extends PlainState implements Container {
        @Override public Inventory getInventory() { return inventory; }
    }

    private final class HopperState extends ContainerState implements Hopper {
    }

    private final class CrafterState extends ContainerState implements Crafter {

        @Override
        public boolean isSlotDisabled(int slot) {
            return disabledSlots.contains(slot);
        }

        @Override
        public void setSlotDisabled(int slot, boolean disabled) {
            // Takes effect on the block at once with no update() call, unlike a Bukkit state
            // snapshot.
            if (disabled) disabledSlots.add(slot);
            else disabledSlots.remove(slot);
        }
    }

    private static final class HopperData implements org.bukkit.block.data.type.Hopper {

        private BlockFace facing = BlockFace.DOWN;

        @Override public BlockFace getFacing()                 { return facing; }
        @Override public void      setFacing(BlockFace facing) { this.facing = facing; }
    }
}
