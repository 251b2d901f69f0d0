// Stand-in for the Bukkit API.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/**
 * Declares only six of Bukkit's Block methods.
 */
public interface Block {

    Material getType();

    void setType(Material type);

    BlockState getState();

    BlockData getBlockData();

    Block getRelative(BlockFace face);

    Chunk getChunk();
}
