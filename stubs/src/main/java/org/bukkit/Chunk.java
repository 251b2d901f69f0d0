// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.block.BlockState;

public interface Chunk {

    int getX();

    int getZ();

    World getWorld();

    BlockState[] getTileEntities();
}
