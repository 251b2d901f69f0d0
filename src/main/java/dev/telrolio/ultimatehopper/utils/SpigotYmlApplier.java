package dev.telrolio.ultimatehopper.utils;

import dev.telrolio.ultimatehopper.UltimateHopper;
import dev.telrolio.ultimatehopper.managers.HopperConfig;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * <b>SpigotYmlApplier</b>
 *
 * <p>When applying Spigot settings is enabled in the plugin config,
 * this class reads {@code spigot.yml} and updates the three hopper transfer
 * properties to match the configured values:
 *
 * <ul>
 *   <li>{@code world-settings.default.ticks-per.hopper-transfer}</li>
 *   <li>{@code world-settings.default.ticks-per.hopper-check}</li>
 *   <li>{@code world-settings.default.hopper-amount}</li>
 * </ul>
 *
 * <b>IMPORTANT: Spigot cannot reload these at runtime.</b><br>
 * A warning is logged so the server operator knows a <b>full restart</b>
 * is required after {@code spigot.yml} is modified for the changes to take effect.
 * The warning is only logged when a value was actually changed.
 */
public class SpigotYmlApplier {

    private final UltimateHopper plugin;

    public SpigotYmlApplier(UltimateHopper plugin) {
        this.plugin = plugin;
    }

    /**
     * Applies the configured Spigot transfer settings if enabled.
     * Otherwise this method is a no-op.
     *
     * <p>Logs a warning telling the admin that a restart is required if any value
     * was changed.
     */
    public void apply() {
        HopperConfig cfg = plugin.getHopperConfig();

        // When disabled, spigot.yml is neither read nor written.
        if (!cfg.isApplySpigotSettings()) return; // Not enabled — do nothing

        // First look in the parent of the world container
        File spigotFile = new File(
                plugin.getServer().getWorldContainer().getParentFile(),
                "spigot.yml"
        );

        // The parent of the world container is checked first. Only if it has no spigot.yml is a
        // path relative to the process working directory tried.
        if (!spigotFile.exists()) {
            // Fall back to the working directory
            spigotFile = new File("spigot.yml");
        }

        if (!spigotFile.exists()) {
            plugin.getLogger().warning("[SpigotYml] spigot.yml not found — skipping auto-apply.");
            return;
        }

        try {
            YamlConfiguration spigot = YamlConfiguration.loadConfiguration(spigotFile);
            boolean changed = false;

            // ---- hopper-transfer ----
            final int wantedTransfer = cfg.getSpigotHopperTransfer();
            // -999 is returned when the key is absent or not a number, so the value counts as
            // different and gets written. The exception is a wanted value of exactly -999.
            final int currentTransfer = spigot.getInt(
                    "world-settings.default.ticks-per.hopper-transfer", -999);
            if (currentTransfer != wantedTransfer) {
                // Only the world-settings.default path is changed here.
                spigot.set("world-settings.default.ticks-per.hopper-transfer", wantedTransfer);
                changed = true;
            }

            // ---- hopper-check ----
            final int wantedCheck = cfg.getSpigotHopperCheck();
            final int currentCheck = spigot.getInt(
                    "world-settings.default.ticks-per.hopper-check", -999);
            if (currentCheck != wantedCheck) {
                spigot.set("world-settings.default.ticks-per.hopper-check", wantedCheck);
                changed = true;
            }

            // ---- hopper-amount ----
            final int wantedAmount = cfg.getSpigotHopperAmount();
            final int currentAmount = spigot.getInt(
                    "world-settings.default.hopper-amount", -999);
            if (currentAmount != wantedAmount) {
                spigot.set("world-settings.default.hopper-amount", wantedAmount);
                changed = true;
            }

            // The file is saved, and the restart warning logged, only when at least one of the
            // three values differed.
            if (changed) {
                spigot.save(spigotFile);
                plugin.getLogger().warning("[SpigotYml] ⚠  spigot.yml was updated:");
                // All three wanted values are logged, including any that were already correct.
                plugin.getLogger().warning("[SpigotYml]    ticks-per.hopper-transfer = " + wantedTransfer);
                plugin.getLogger().warning("[SpigotYml]    ticks-per.hopper-check    = " + wantedCheck);
                plugin.getLogger().warning("[SpigotYml]    hopper-amount             = " + wantedAmount);
                plugin.getLogger().warning("[SpigotYml] ⚠  A full server RESTART is required for these to take effect!");
            } else {
                plugin.getLogger().info("[SpigotYml] ✔ spigot.yml hopper settings already match config.");
            }

        } catch (Exception e) {
            // Errors are logged as a warning and not rethrown, so the reload still reports
            // success.
            plugin.getLogger().warning("[SpigotYml] Failed to apply spigot.yml settings: " + e.getMessage());
        }
    }
}
