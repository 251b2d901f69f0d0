// Stand-in for a container's inventory on a Minecraft server: the live slots of a block or minecart.
package standin;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final InventoryType   type;
    private final ItemStack[]     slots;
    private final InventoryHolder holder;

    public StandInInventory(InventoryType type, InventoryHolder holder) {
        this.type   = type;
        this.slots  = new ItemStack[type.getDefaultSize()];
        this.holder = holder;
    }

    @Override public int             getSize()                          { return slots.length; }
    @Override public InventoryType   getType()                          { return type; }
    @Override public ItemStack       getItem(int index)                 { return slots[index]; }
    /**
     * Stores the given stack itself, so later changes to it change the slot, while Bukkit stores a
     * copy.
     */
    @Override public void            setItem(int index, ItemStack item) { slots[index] = item; }
    @Override public ItemStack[]     getContents()                      { return slots.clone(); }
    @Override public InventoryHolder getHolder()                        { return holder; }

    /**
     * Fills similar stacks first, then empty slots, never past the max stack size; what does not
     * fit comes back under its argument's index.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < slots.length && left > 0; slot++) {
                    if (pass == 0 ? !items[i].isSimilar(slots[slot]) : slots[slot] != null) continue;
                    if (slots[slot] == null) {
                        slots[slot] = items[i].clone();
                        slots[slot].setAmount(0);
                    }
                    int moved = Math.max(0, Math.min(left, slots[slot].getMaxStackSize() - slots[slot].getAmount()));
                    slots[slot].setAmount(slots[slot].getAmount() + moved);
                    left -= moved;
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Smelting, fuel and result slots. */
    public static final class Furnace extends StandInInventory implements FurnaceInventory {
        public Furnace(InventoryHolder holder) { super(InventoryType.FURNACE, holder); }
    }

    /** Three bottle slots, then the ingredient and the fuel slot. */
    public static final class Brewer extends StandInInventory implements BrewerInventory {
        public Brewer(InventoryHolder holder) { super(InventoryType.BREWING, holder); }
    }
}
