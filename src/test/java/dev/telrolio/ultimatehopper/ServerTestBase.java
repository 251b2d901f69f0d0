package dev.telrolio.ultimatehopper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInSender;
import standin.StandInServer;

/** Runs the plug-in, from the test class path, inside the stand-in server on a temporary folder. */
abstract class ServerTestBase {

    @TempDir
    Path folder;
    StandInServer  server;
    UltimateHopper plugin;
    final StandInSender console = new StandInSender("CONSOLE", true);

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(folder.toFile());
    }

    /** Enables the plug-in; config lines, when given, make its config.yml. */
    void start(String... config) throws Exception {
        if (config.length > 0) {
            Files.createDirectories(configFile().getParent());
            Files.write(configFile(), List.of(config));
        }
        plugin = (UltimateHopper) server.load(getClass().getClassLoader());
    }

    Path configFile() {
        return folder.resolve("plugins/UltimateHopper/config.yml");
    }

    /** Sets a block's type without an event, as a block that was there before. */
    Block block(int x, int y, int z, Material type) {
        Block block = Bukkit.getWorlds().get(0).getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    /** A player places the block. */
    Block place(int x, int y, int z, Material type) {
        Block block = block(x, y, z, type);
        server.callEvent(new BlockPlaceEvent(block));
        return block;
    }

    /** A player places a chest, a hopper under it and a chest under that; returns the three. */
    Block[] chain() {
        return new Block[] {place(0, 64, 0, Material.CHEST), place(0, 63, 0, Material.HOPPER), place(0, 62, 0, Material.CHEST)};
    }

    Inventory inventory(Block block) {
        return ((Container) block.getState()).getInventory();
    }

    void put(Block block, Material type, int amount) {
        inventory(block).addItem(new ItemStack(type, amount));
    }

    int count(Block block) {
        return Arrays.stream(inventory(block).getContents()).filter(Objects::nonNull).mapToInt(ItemStack::getAmount).sum();
    }

    void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    List<String> command(String line) {
        console.getMessages().clear();
        server.command(console, line, false);
        return console.getMessages();
    }
}
