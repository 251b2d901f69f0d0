// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Block;

public interface World {

    UUID getUID();

    Chunk[] getLoadedChunks();

    Chunk getChunkAt(int x, int z);

    Block getBlockAt(int x, int y, int z);
}
