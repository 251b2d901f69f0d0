// Stand-in for a Minecraft world: one Block object per position, made on first use, in chunks of
// 16 by 16 blocks that are loaded until unloaded.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;

public class StandInWorld implements World {

    private final UUID                      uid    = UUID.randomUUID();
    private final Map<String, StandInBlock> blocks = new HashMap<>();
    private final Map<String, StandInChunk> chunks = new HashMap<>();

    @Override
    public UUID getUID() {
        return uid;
    }

    @Override
    public Chunk[] getLoadedChunks() {
        return chunks.values().stream().filter(chunk -> chunk.loaded).toArray(Chunk[]::new);
    }

    @Override
    public StandInChunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(x + "," + z, key -> new StandInChunk(x, z));
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        getChunkAt(x >> 4, z >> 4);
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new StandInBlock(this, x, y, z));
    }

    /** Marks a chunk loaded or unloaded and returns it, for its chunk event. */
    public Chunk setLoaded(int x, int z, boolean loaded) {
        StandInChunk chunk = getChunkAt(x, z);
        chunk.loaded = loaded;
        return chunk;
    }

    public final class StandInChunk implements Chunk {

        private final int x;
        private final int z;
        private boolean   loaded = true;

        private StandInChunk(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override public int   getX()     { return x; }
        @Override public int   getZ()     { return z; }
        @Override public World getWorld() { return StandInWorld.this; }

        /** The states of the chunk's container blocks. */
        @Override
        public BlockState[] getTileEntities() {
            return blocks.values().stream().filter(block -> block.getChunk() == this)
                    .map(Block::getState).filter(state -> state instanceof Container).toArray(BlockState[]::new);
        }
    }
}
