package dev.telrolio.ultimatehopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.junit.jupiter.api.Test;
import standin.StandInSender;

class UltimateHopperTest extends ServerTestBase {

    @Test
    void enableWritesConfigAndMovesItemsUntilDisabled() throws Exception {
        // These blocks are set with no place event and before the plug-in starts. The transfer
        // seen below therefore depends on the plug-in finding hoppers that already exist when it
        // is enabled.
        Block upper = block(0, 64, 0, Material.CHEST);
        block(0, 63, 0, Material.HOPPER);
        Block lower = block(0, 62, 0, Material.CHEST);
        put(upper, Material.COBBLESTONE, 20);
        start();

        try (var bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(bundled.readAllBytes()), Files.readString(configFile()));
        }
        ticks(5);
        assertEquals(20, count(lower));

        // Once the plug-in is disabled, the 5 new cobblestone stay in the upper chest.
        server.disable();
        put(upper, Material.COBBLESTONE, 5);
        ticks(5);
        assertEquals(5, count(upper));
    }

    @Test
    void infoShowsSettingsAndVersionOnlyWithPermission() throws Exception {
        start("transfer-amount: 3", "max-hoppers-per-tick: 2");
        List<String> info = command("uh");
        assertTrue(info.get(0).endsWith("v1.0.0"));
        assertTrue(info.contains("  §8» §7Transfer amount:   §f3 item(s)/tick"));
        assertTrue(info.contains("  §8» §7Max hoppers/tick:  §f2"));
        assertEquals(info, List.copyOf(command("ultimatehopper info")));

        StandInSender player = new StandInSender("Steve", false);
        server.command(player, "uh info", false);
        // A sender without the permission gets only a single red line.
        assertEquals(List.of("§x§f§f§5§5§5§5No permission."), player.getMessages());
    }

    @Test
    void otherSubcommandsShowTheHelp() throws Exception {
        start();
        List<String> help = command("uh foo");
        assertEquals(3, help.size());
        assertTrue(help.get(0).endsWith("Commands"));
    }

    @Test
    void tabCompletesTheSubcommandsOnly() throws Exception {
        start();
        // Both subcommands come back for the partial "re", so completion is not narrowed by the
        // typed text. After the first argument nothing is offered.
        assertEquals(List.of("reload", "info"), server.command(console, "uh re", true));
        assertEquals(List.of(), server.command(console, "uh reload ", true));
    }

    @Test
    void colorTranslatesHexAndAmpersandCodes() throws Exception {
        start();
        MessageManager messages = plugin.getMessageManager();
        // "&#12abEF" becomes §x followed by each digit with its own §, keeping the letters' case.
        // "&l" and "&7" become §l and §7, and null gives an empty string.
        assertEquals("§x§1§2§a§b§E§F§lHi §7there", messages.color("&#12abEF&lHi &7there"));
        assertEquals("", messages.color(null));
    }
}
