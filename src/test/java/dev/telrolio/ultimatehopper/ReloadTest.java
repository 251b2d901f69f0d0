/*
 * Tests the reload command and the writing of spigot.yml. It captures everything logged to the
 * UltimateHopper logger through a handler that is attached before each test and removed after it.
 * The tests then check the command's reply lines, the files on disk and the captured log text.
 */
package dev.telrolio.ultimatehopper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReloadTest extends ServerTestBase {

    /**
     * Logger.getLogger returns the same named logger on every call. The checks on logged text rely
     * on the plug-in logging under this name.
     */
    private final Logger       logger = Logger.getLogger("UltimateHopper");
    private final List<String> logs   = new ArrayList<>();
    private final Handler      record = new Handler() {
        @Override public void publish(LogRecord entry) { logs.add(entry.getMessage()); }
        @Override public void flush() { }
        @Override public void close() { }
    };

    @BeforeEach
    void listen() {
        logger.addHandler(record);
    }

    @AfterEach
    void stopListening() {
        // The named logger outlives each test, so without removal the handlers would pile up
        // across tests.
        logger.removeHandler(record);
    }

    private Path spigotYml() {
        return folder.resolve("spigot.yml");
    }

    private boolean logged(String text) {
        return logs.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void reloadBacksUpRestoresMissingKeysAndAppliesNewValues() throws Exception {
        start();
        Block[] chain = chain();
        Block upper = chain[0];
        Block lower = chain[2];
        // The file is left with only two keys, so the reload has to put the missing ones back.
        Files.writeString(configFile(), "transfer-amount: 3\ntransfer-cooldown: 4\n");

        List<String> report = command("uh reload");
        assertTrue(report.get(0).endsWith("Config reloaded successfully."));
        assertTrue(report.contains("  §8» §7Transfer amount:   §f3 item(s)/tick"));
        File[] backups = configFile().getParent().toFile().listFiles((dir, name) -> name.startsWith("config.yml.bak"));
        // At least two files start with config.yml.bak. The one named exactly config.yml.bak holds
        // the file as it stood before the reload.
        assertTrue(backups.length >= 2);
        assertEquals("transfer-amount: 3\ntransfer-cooldown: 4\n", Files.readString(configFile().resolveSibling("config.yml.bak")));
        List<String> lines = Files.readAllLines(configFile());
        // The restored file has 13 lines, with the comment of each key kept beside it.
        assertEquals(13, lines.size());
        assertTrue(lines.contains("enabled: true                    # false leaves hopper transfers to the server"));

        put(upper, Material.DIRT, 10);
        // With transfer-cooldown 4, nothing moves in the first three ticks. On the fourth,
        // transfer-amount lets 3 move.
        ticks(3);
        assertEquals(0, count(lower));
        ticks(1);
        assertEquals(3, count(lower));
    }

    @Test
    void reloadWithNothingMissingKeepsTheFileAndLogStatsOffSkipsTheSummary() throws Exception {
        start();
        // "log-stats: true " and "log-stats: false" have the same length, so the aligned comment
        // keeps its column. strip drops the trailing newline.
        String config = Files.readString(configFile()).replace("log-stats: true ", "log-stats: false").strip();
        Files.writeString(configFile(), config);

        List<String> report = command("uh reload");
        assertEquals(2, report.size());
        // The file is unchanged down to the missing final newline, so the reload did not rewrite
        // it.
        assertEquals(config, Files.readString(configFile()));
    }

    @Test
    void startWritesSpigotYmlAndWarnsOfTheRestart() throws Exception {
        start("spigot-hopper-transfer: 2", "spigot-hopper-amount: 3");
        YamlConfiguration spigot = YamlConfiguration.loadConfiguration(spigotYml().toFile());
        assertEquals(2, spigot.getInt("world-settings.default.ticks-per.hopper-transfer", 0));
        assertEquals(1, spigot.getInt("world-settings.default.ticks-per.hopper-check", 0));
        assertEquals(3, spigot.getInt("world-settings.default.hopper-amount", 0));
        assertTrue(logged("RESTART"));
    }

    @Test
    void spigotYmlThatMatchesOrIsSwitchedOffIsLeftAloneAndAMissingOneIsReported() throws Exception {
        start();
        // The modified time is set to a known value; it is still the same after the reload, which
        // shows that spigot.yml was not written again.
        spigotYml().toFile().setLastModified(1_000_000L);
        logs.clear();
        command("uh reload");
        assertTrue(logged("already match"));
        assertEquals(1_000_000L, spigotYml().toFile().lastModified());

        Files.delete(spigotYml());
        command("uh reload");
        assertTrue(logged("spigot.yml not found"));

        Files.writeString(spigotYml(), "world-settings: {}\n");
        Files.writeString(configFile(), Files.readString(configFile()).replace("apply-spigot-settings: true ", "apply-spigot-settings: false"));
        command("uh reload");
        // With apply-spigot-settings false, the hand-written spigot.yml is not touched.
        assertEquals("world-settings: {}\n", Files.readString(spigotYml()));
    }
}
