package dev.telrolio.ultimatehopper.managers;

import dev.telrolio.ultimatehopper.UltimateHopper;
import dev.telrolio.ultimatehopper.utils.ConfigUpdater;

import org.bukkit.command.CommandSender;

/**
 * <b>ReloadManager</b>
 *
 * <p>Handles a reload of UltimateHopper's config-driven systems without restarting the server.
 *
 * <div>
 * <b>What reload does:</b>
 * <ul>
 *   <li>Backs up {@code config.yml} and appends new keys from the bundled default (via
 *       {@link ConfigUpdater}).</li>
 *   <li>{@link HopperConfig} — re-reads all config values.</li>
 *   <li>Restarts the hopper task with the current config values.</li>
 *   <li>Clears the live hopper stats.</li>
 *   <li>Re-applies the Spigot hopper settings if enabled; may log a restart warning.</li>
 * </ul>
 * </div>
 */
public class ReloadManager {

    private final UltimateHopper plugin;

    public ReloadManager(UltimateHopper plugin) {
        this.plugin = plugin;
    }

    /**
     * Performs a full reload of all config-driven systems.
     *
     * @param sender The player or console that issued the command (for feedback).
     */
    public void reload(CommandSender sender) {
        try {
            // Step 1: Backup config.yml before any changes.
            ConfigUpdater updater = new ConfigUpdater(plugin);
            // A failed backup does not stop the reload; the result only decides whether the backup
            // line is shown to the sender and in the log.
            boolean backed = updater.backup();

            // Step 2: Append any new keys from the default config.yml bundled in the JAR.
            updater.update();

            // Step 3: Reload the Bukkit config from disk.
            plugin.reloadConfig();

            // Step 4: Re-read config values from the reloaded file.
            plugin.getHopperConfig().load();

            // Step 5: Restart the hopper task with fresh config.
            plugin.getHopperTask().cancel();
            // The task is restarted only after step 4, so the new run reads the freshly loaded
            // transfer amount, cooldown and per-tick limit.
            plugin.getHopperTask().start();

            // Step 6: Clear live stats.
            plugin.getHopperManager().clearStats();

            // Step 7: Re-apply Spigot settings if enabled (may warn for restart).
            plugin.getSpigotApplier().apply();

            // Step 8: Notify the sender.
            String prefix = "§b§lUltimateHopper §8» ";
            sender.sendMessage(color(prefix + "§aConfig reloaded successfully."));
            if (backed) {
                sender.sendMessage(color("  §8» §7Backup written → §fconfig.yml.bak §7(+ timestamped copy)."));
            }
            HopperConfig c = plugin.getHopperConfig();
            // The value summary is sent only when stats logging is enabled; otherwise the sender
            // gets just the success line.
            if (c.isLogStats()) {
                sender.sendMessage(color("  §8» §7Transfer amount:   §f" + c.getTransferAmount() + " item(s)/tick"));
                sender.sendMessage(color("  §8» §7Transfer cooldown: §f" + c.getTransferCooldown() + " tick(s)"));
                // A limit of -1 is shown as "Unlimited" rather than as the raw number.
                sender.sendMessage(color("  §8» §7Max hoppers/tick:  §f" + (c.getMaxHoppersPerTick() == -1 ? "Unlimited" : c.getMaxHoppersPerTick())));
                sender.sendMessage(color("  §8» §7Container pickup:  §f" + c.isPickupFromContainer()));
                sender.sendMessage(color("  §8» §7World pickup:      §f" + c.isPickupFromWorld()));
                sender.sendMessage(color("  §8» §7Skip no-dest:      §f" + c.isSkipInvalidDestination()));
                sender.sendMessage(color("  §8» §7Spigot auto-apply: §f" + c.isApplySpigotSettings()));
            }

            plugin.getLogger().info("[ReloadManager] Reloaded by " + sender.getName() + (backed ? " (backup written)" : ""));

        } catch (Exception e) {
            // An exception in any step ends the reload there. Steps already done, such as a
            // rewritten config.yml or a restarted task, are not undone. ConfigUpdater and
            // SpigotYmlApplier catch their own errors, so their failures never reach this branch.
            sender.sendMessage(color("§c§lERROR §8» §cFailed to reload config!"));
            plugin.getLogger().severe("[ReloadManager] Reload error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * All messages go through the message manager so the "§" codes in these strings are handled
     * the same way as other plugin messages.
     */
    private String color(String text) {
        return plugin.getMessageManager().color(text);
    }
}
