// Stand-in for a container's inventory on a Minecraft server: the live slots of one block.
package standin;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    private final InventoryType type;
    private final ItemStack[]   slots;

    public StandInInventory(InventoryType type) {
        this.type  = type;
        this.slots = new ItemStack[type.getDefaultSize()];
    }

    @Override public int           getSize()                            { return slots.length; }
    @Override public InventoryType getType()                            { return type; }
    @Override public ItemStack     getItem(int index)                   { return slots[index]; }
    @Override public void          setItem(int index, ItemStack item)   { slots[index] = item; }
    @Override public ItemStack[]   getContents()                        { return slots.clone(); }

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
}
