// Stand-in for the Bukkit API.
package org.bukkit.block;

public interface Crafter extends Container {

    boolean isSlotDisabled(int slot);

    void setSlotDisabled(int slot, boolean disabled);
}
