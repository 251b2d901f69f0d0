// Stand-in for the Bukkit API: a hopper's block data.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public interface Hopper extends BlockData {

    BlockFace getFacing();

    void setFacing(BlockFace facing);
}
