/*
 * Reads the plugin's configuration into fields once at construction and again on each call to
 * load, and exposes them through plain getters, so callers read cached values until the next load.
 * Missing keys fall back to the defaults written in load. Transfer amount, transfer cooldown and
 * the three spigot values are clamped to at least 1; the other integers are taken as given, with
 * -1 as their default.
 */
package dev.telrolio.ultimatehopper.managers;

import dev.telrolio.ultimatehopper.UltimateHopper;

public class HopperConfig {

    private final UltimateHopper plugin;

    private boolean enabled;
    private int     transferAmount;
    private int     transferCooldown;
    private int     maxItemsPerSecond;
    private boolean pickupFromContainer;
    private boolean pickupFromWorld;
    private int     maxHoppersPerTick;
    private boolean skipInvalidDestination;
    private boolean logStats;
    private boolean applySpigotSettings;
    private int     spigotHopperTransfer;
    private int     spigotHopperCheck;
    private int     spigotHopperAmount;

    public HopperConfig(UltimateHopper plugin) {
        this.plugin = plugin;
        // Loading here means the getters return configured values as soon as the object exists; a
        // later load only changes what later calls see.
        load();
    }

    public void load() {
        enabled               = plugin.getConfig().getBoolean("enabled", true);
        // Clamping keeps each transfer moving at least one item: a configured 0 or -5 becomes 1.
        transferAmount        = Math.max(1, plugin.getConfig().getInt("transfer-amount", 8));
        // The task timer uses this as both its delay and its period in ticks, so it is kept
        // positive; 0 becomes 1.
        transferCooldown      = Math.max(1, plugin.getConfig().getInt("transfer-cooldown", 1));
        // Not clamped: 0 or any negative value leaves the per-second item limit in HopperManager
        // switched off.
        maxItemsPerSecond     = plugin.getConfig().getInt("max-items-per-second", -1);
        pickupFromContainer   = plugin.getConfig().getBoolean("pickup-from-container", true);
        pickupFromWorld       = plugin.getConfig().getBoolean("pickup-from-world", true);
        // Not clamped either: the info command shows -1 as Unlimited, and the task treats any
        // value of 0 or less as no cap.
        maxHoppersPerTick     = plugin.getConfig().getInt("max-hoppers-per-tick", -1);
        skipInvalidDestination = plugin.getConfig().getBoolean("skip-invalid-destination", true);
        logStats              = plugin.getConfig().getBoolean("log-stats", true);
        applySpigotSettings   = plugin.getConfig().getBoolean("apply-spigot-settings", true);
        spigotHopperTransfer  = Math.max(1, plugin.getConfig().getInt("spigot-hopper-transfer", 1));
        spigotHopperCheck     = Math.max(1, plugin.getConfig().getInt("spigot-hopper-check", 1));
        spigotHopperAmount    = Math.max(1, plugin.getConfig().getInt("spigot-hopper-amount", 1));
    }

    public boolean isEnabled()               { return enabled; }
    public int     getTransferAmount()       { return transferAmount; }
    public int     getTransferCooldown()     { return transferCooldown; }
    public int     getMaxItemsPerSecond()    { return maxItemsPerSecond; }
    public boolean isPickupFromContainer()   { return pickupFromContainer; }
    public boolean isPickupFromWorld()       { return pickupFromWorld; }
    public int     getMaxHoppersPerTick()    { return maxHoppersPerTick; }
    public boolean isSkipInvalidDestination(){ return skipInvalidDestination; }
    public boolean isLogStats()              { return logStats; }
    public boolean isApplySpigotSettings()    { return applySpigotSettings; }
    public int     getSpigotHopperTransfer() { return spigotHopperTransfer; }
    public int     getSpigotHopperCheck()    { return spigotHopperCheck; }
    public int     getSpigotHopperAmount()   { return spigotHopperAmount; }
}
