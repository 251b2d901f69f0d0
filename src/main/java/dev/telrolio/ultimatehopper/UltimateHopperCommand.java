/*
 * Handles the admin command. Senders without the admin permission are refused, no argument or info
 * prints the current hopper settings, reload passes the sender to the plugin's reload manager, and
 * anything else prints the help. Every message goes through the plugin's message manager for
 * colour translation. Tab completion offers the two subcommands only for the first argument.
 */
package dev.telrolio.ultimatehopper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class UltimateHopperCommand implements CommandExecutor, TabCompleter {

    private final UltimateHopper plugin;

    public UltimateHopperCommand(UltimateHopper plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("ultimatehopper.admin")) {
            sender.sendMessage(color("&#ff5555No permission."));
            // Every branch returns true, so the server never adds its own usage message; the
            // refusal above is the only reply.
            return true;
        }
        // Subcommand names are matched ignoring case, so INFO or Info also show the settings.
        if (args.length == 0 || args[0].equalsIgnoreCase("info")) {
            sendInfo(sender);
            return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            plugin.getReloadManager().reload(sender);
            return true;
        }
        sendHelp(sender);
        return true;
    }

    private void sendInfo(CommandSender sender) {
        // These lines use section-sign codes, which the colour step passes through unchanged; only
        // &-style codes would be converted.
        sender.sendMessage(color("§b§l❖ UltimateHopper §8| §7v" + plugin.getDescription().getVersion()));
        sender.sendMessage(color("  §8§m────────────────────────────────────"));
        sender.sendMessage(color("  §8» §7Enabled:           §f" + plugin.getHopperConfig().isEnabled()));
        sender.sendMessage(color("  §8» §7Transfer amount:   §f" + plugin.getHopperConfig().getTransferAmount() + " item(s)/tick"));
        sender.sendMessage(color("  §8» §7Transfer cooldown: §f" + plugin.getHopperConfig().getTransferCooldown() + " ticks"));
        sender.sendMessage(color("  §8» §7Container pickup:  §f" + plugin.getHopperConfig().isPickupFromContainer()));
        sender.sendMessage(color("  §8» §7World pickup:      §f" + plugin.getHopperConfig().isPickupFromWorld()));
        // Only a configured -1 prints as Unlimited; 0 or any other value prints as the raw number.
        sender.sendMessage(color("  §8» §7Max hoppers/tick:  §f" + (plugin.getHopperConfig().getMaxHoppersPerTick() == -1 ? "Unlimited" : plugin.getHopperConfig().getMaxHoppersPerTick())));
        sender.sendMessage(color("  §8» §7Skip no-dest:      §f" + plugin.getHopperConfig().isSkipInvalidDestination()));
        sender.sendMessage(color("  §8» §7Spigot auto-apply: §f" + plugin.getHopperConfig().isApplySpigotSettings()));
        sender.sendMessage(color("  §8§m────────────────────────────────────"));
        sender.sendMessage(color("  §8» §7Use §f/uh reload §7to apply config changes."));
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(color("§b§l❖ UltimateHopper §8| §7Commands"));
        sender.sendMessage(color("  §8» §f/uh reload §8- §7Reload config & apply spigot.yml"));
        sender.sendMessage(color("  §8» §f/uh info   §8- §7View current settings"));
    }

    private String color(String text) {
        return plugin.getMessageManager().color(text);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // The same two suggestions come back whatever has been typed so far, and nothing is
        // suggested past the first argument.
        if (args.length == 1) return Arrays.asList("reload", "info");
        return Collections.emptyList();
    }
}
