package dev.telrolio.ultimatehopper.managers;

import dev.telrolio.ultimatehopper.UltimateHopper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps a per-chunk cache of hopper blocks and processes them every transfer-cooldown ticks on the
 * server's main thread.
 */
public class HopperTask implements Listener {

    private final UltimateHopper plugin;
    private BukkitTask task;

    // chunk-key -> set of hopper blocks
    private final ConcurrentHashMap<Long, Set<Block>> hopperCache = new ConcurrentHashMap<>();

    // Number of hoppers processed in the current tick
    private final AtomicInteger processedThisTick = new AtomicInteger(0);

    // Where the next run starts in the hopper snapshot, so hoppers past the cap come first next run
    private int nextHopper = 0;

    public HopperTask(UltimateHopper plugin) {
        this.plugin = plugin;
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    public void start() {
        // Cancelling first means a repeated start does not leave an older timer or older chunk
        // handlers running, and the cache is rebuilt from scratch.
        cancel();
        buildFullCache();
        Bukkit.getPluginManager().registerEvents(this, plugin);

        int cooldown = plugin.getHopperConfig().getTransferCooldown();
        // The delay and period both use transfer-cooldown (at least 1). It is read only here, so a
        // change takes effect only after start runs again.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, cooldown, cooldown);
    }

    public void cancel() {
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;
        }
        // The cache is cleared even when no task was running.
        hopperCache.clear();
        HandlerList.unregisterAll(this);
    }

    // -----------------------------------------------------------------------
    // Cache management
    // -----------------------------------------------------------------------

    private void buildFullCache() {
        hopperCache.clear();
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                addChunkToCache(chunk);
            }
        }
    }

    private void addChunkToCache(Chunk chunk) {
        long key = chunkKey(chunk);
        Set<Block> hoppers = null;
        for (BlockState state : chunk.getTileEntities()) {
            if (state.getType() == Material.HOPPER) {
                // A map entry is created only once the first hopper is found, so chunks without
                // hoppers add no key.
                if (hoppers == null) hoppers = hopperCache.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
                hoppers.add(state.getBlock());
            }
        }
    }

    private void removeChunkFromCache(Chunk chunk) {
        hopperCache.remove(chunkKey(chunk));
    }

    private long chunkKey(Chunk chunk) {
        // World UID hash goes in the upper 32 bits, the low 16 bits of chunk X in bits 16–31, and
        // the low 16 bits of Z in bits 0–15. For X=1, Z=2 the low 32 bits are 0x00010002.
        return (((long) chunk.getWorld().getUID().hashCode()) << 32) |
               (((long) chunk.getX() & 0xFFFF) << 16) |
               ((long) chunk.getZ() & 0xFFFF);
    }

    // -----------------------------------------------------------------------
    // Event-based cache updates
    // -----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent e) {
        addChunkToCache(e.getChunk());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkUnload(ChunkUnloadEvent e) {
        removeChunkFromCache(e.getChunk());
    }

    // Called from HopperListener on BlockPlaceEvent/BlockBreakEvent

    public void onHopperPlaced(Block block) {
        long key = chunkKey(block.getChunk());
        // Creates the chunk's set on demand, since chunks without hoppers have no entry.
        hopperCache.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(block);
    }

    public void onHopperBroken(Block block) {
        long key = chunkKey(block.getChunk());
        Set<Block> set = hopperCache.get(key);
        if (set != null) {
            set.remove(block);
            // Empty sets are dropped, so the map only holds chunks that contain hoppers.
            if (set.isEmpty()) hopperCache.remove(key);
        }
    }

    // -----------------------------------------------------------------------
    // Main tick
    // -----------------------------------------------------------------------

    private void tick() {
        // While disabled, nothing is processed; HopperListener also stops cancelling, so vanilla
        // hoppers take over.
        if (!plugin.getHopperConfig().isEnabled()) return;

        int maxPerTick = plugin.getHopperConfig().getMaxHoppersPerTick();
        // The per-tick cap is counted from zero on every run.
        processedThisTick.set(0);

        // Snapshot to avoid concurrent modification
        List<Block> snapshot = new ArrayList<>();
        hopperCache.values().forEach(snapshot::addAll);
        int start = snapshot.isEmpty() ? 0 : nextHopper % snapshot.size();
        Collections.rotate(snapshot, -start);

        // Rate limiting follows wall-clock seconds, not server ticks.
        long tickSecond = System.currentTimeMillis() / 1000L;
        plugin.getHopperManager().setCurrentTickSecond(tickSecond);

        for (Block block : snapshot) {
            // Any value of 0 or less means no cap. With a cap, the hoppers from where the last run
            // stopped are processed and the rest are skipped this run.
            if (maxPerTick > 0 && processedThisTick.get() >= maxPerTick) {
                // Per-tick limit reached; skip remaining hoppers
                continue;
            }
            plugin.getHopperManager().processHopper(block);
            // Counts every call, including ones where processHopper returned early without
            // moving anything.
            processedThisTick.incrementAndGet();
        }
        nextHopper = start + processedThisTick.get();
    }
}
