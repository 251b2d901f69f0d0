// Stand-in for a Minecraft server's console: starts the server in a folder (the first argument, or
// the working directory), enables each plugins/*.jar, then runs standard input a line at a time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.block.Crafter;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        // Log lines and replies share standard output, in the order they come.
        System.setErr(System.out);
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        File folder = new File(args.length > 0 ? args[0] : ".");
        StandInServer server = new StandInServer(folder);
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader()));
        }
        StandInSender console = new StandInSender("CONSOLE", true);
        StandInSender player  = new StandInSender("Steve", false);
        StandInWorld  world   = (StandInWorld) server.getWorlds().get(0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String   text = line.stripLeading();
            String   rest = text.contains(" ") ? text.substring(text.indexOf(' ') + 1) : "";
            String[] w    = text.strip().split("\\s+");
            try {
                run(server, world, console, player, w, rest);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.disable();
    }

    private static void run(StandInServer server, StandInWorld world, StandInSender console,
                            StandInSender player, String[] w, String rest) throws InterruptedException {
        switch (w[0]) {
            case "" -> { }
            case "player" -> server.command(player, rest, false);
            case "tab" -> System.out.println(server.command(console, rest, true));
            case "place" -> {
                Block block = block(world, w);
                block.setType(Material.valueOf(w[4].toUpperCase()));
                if (w.length > 5) {
                    ((org.bukkit.block.data.type.Hopper) block.getBlockData()).setFacing(BlockFace.valueOf(w[5].toUpperCase()));
                }
                // The block stays placed even when a handler cancels the event, unlike a real
                // server, which undoes the placement.
                server.callEvent(new BlockPlaceEvent(block));
            }
            case "break" -> {
                Block block = block(world, w);
                server.callEvent(new BlockBreakEvent(block));
                // The block turns to air even when a handler cancelled the event, unlike a real
                // server, where a cancelled break leaves the block.
                block.setType(Material.AIR);
            }
            case "put" -> inventory(block(world, w)).addItem(item(w));
            case "disable" -> ((Crafter) block(world, w).getState()).setSlotDisabled(Integer.parseInt(w[4]), true);
            case "show" -> System.out.println(Arrays.stream(inventory(block(world, w)).getContents())
                    .map(s -> s == null ? "-" : s.getType() + " x" + s.getAmount()).collect(Collectors.joining(", ")));
            case "drop" -> {
                Inventory hopper = inventory(block(world, w));
                InventoryPickupItemEvent event = new InventoryPickupItemEvent(hopper);
                server.callEvent(event);
                if (!event.isCancelled()) hopper.addItem(item(w));
                System.out.println(event.isCancelled() ? "pickup cancelled" : "picked up");
            }
            case "vanilla" -> vanillaMove(server, block(world, w));
            case "unload" -> server.callEvent(new ChunkUnloadEvent(world.setLoaded(Integer.parseInt(w[1]), Integer.parseInt(w[2]), false)));
            case "load" -> server.callEvent(new ChunkLoadEvent(world.setLoaded(Integer.parseInt(w[1]), Integer.parseInt(w[2]), true)));
            case "wait" -> {
                // 20 ticks a second, as on a real server
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    // Time passes only during wait, with no ticks between commands, unlike a real
                    // server's steady 20 a second.
                    server.tick();
                    Thread.sleep(50);
                }
            }
            default -> server.command(console, String.join(" ", w), false);
        }
    }

    /** The server's own move of one item from a hopper to the block it faces, unless cancelled. */
    private static void vanillaMove(StandInServer server, Block hopper) {
        Inventory source      = inventory(hopper);
        Inventory destination = inventory(hopper.getRelative(((org.bukkit.block.data.type.Hopper) hopper.getBlockData()).getFacing()));
        int slot = 0;
        while (slot < source.getSize() && source.getItem(slot) == null) slot++;
        if (slot == source.getSize()) {
            System.out.println("nothing to move");
            return;
        }
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, destination);
        server.callEvent(event);
        ItemStack stack = source.getItem(slot);
        ItemStack one   = stack.clone();
        one.setAmount(1);
        if (!event.isCancelled() && destination.addItem(one).isEmpty()) {
            stack.setAmount(stack.getAmount() - 1);
            if (stack.getAmount() == 0) source.setItem(slot, null);
        }
        System.out.println(event.isCancelled() ? "move cancelled" : "moved");
    }

    private static Block block(StandInWorld world, String[] w) {
        return world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static Inventory inventory(Block block) {
        return ((Container) block.getState()).getInventory();
    }

    private static ItemStack item(String[] w) {
        return new ItemStack(Material.valueOf(w[4].toUpperCase()), Integer.parseInt(w[5]));
    }
}
