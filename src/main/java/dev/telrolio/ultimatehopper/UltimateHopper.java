/*
 * Sets the plug-in up on enable. It writes the bundled config.yml if none exists, then builds one
 * instance of each manager around this plug-in. It registers the hopper listener and the
 * ultimatehopper command, starts the transfer task and finally applies the spigot.yml settings.
 * The getters hand those single instances to the classes that are given this plug-in.
 */
package dev.telrolio.ultimatehopper;

import dev.telrolio.ultimatehopper.listeners.HopperListener;
import dev.telrolio.ultimatehopper.managers.HopperConfig;
import dev.telrolio.ultimatehopper.managers.HopperManager;
import dev.telrolio.ultimatehopper.managers.HopperTask;
import dev.telrolio.ultimatehopper.managers.ReloadManager;
import dev.telrolio.ultimatehopper.utils.SpigotYmlApplier;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Takes hopper transfers over from the server: HopperListener cancels the vanilla moves and
 * HopperTask moves the items at the rate and amounts set in config.yml.
 */
public class UltimateHopper extends JavaPlugin {

    private MessageManager   messageManager;
    private HopperConfig     hopperConfig;
    private HopperManager    hopperManager;
    private HopperTask       hopperTask;
    private ReloadManager    reloadManager;
    private SpigotYmlApplier spigotApplier;

    @Override
    public void onEnable() {
        // Runs before any manager is built, so config.yml is already on disk when they are made.
        // An existing file is left as it is.
        saveDefaultConfig();
        messageManager = new MessageManager();
        hopperConfig   = new HopperConfig(this);
        hopperManager  = new HopperManager(this, hopperConfig);
        hopperTask     = new HopperTask(this);
        reloadManager  = new ReloadManager(this);
        spigotApplier  = new SpigotYmlApplier(this);

        getServer().getPluginManager().registerEvents(new HopperListener(this), this);
        UltimateHopperCommand command = new UltimateHopperCommand(this);
        // getCommand gives null when plugin.yml declares no ultimatehopper command, so this line
        // depends on that entry.
        getCommand("ultimatehopper").setExecutor(command);
        getCommand("ultimatehopper").setTabCompleter(command);

        hopperTask.start();
        spigotApplier.apply();
    }

    @Override
    public void onDisable() {
        // Null when onEnable failed before the task was made.
        if (hopperTask != null) hopperTask.cancel();
    }

    /**
     * Each getter returns null until onEnable has run.
     */
    public MessageManager   getMessageManager() { return messageManager; }
    public HopperConfig     getHopperConfig()   { return hopperConfig; }
    public HopperManager    getHopperManager()  { return hopperManager; }
    public HopperTask       getHopperTask()     { return hopperTask; }
    public ReloadManager    getReloadManager()  { return reloadManager; }
    public SpigotYmlApplier getSpigotApplier()  { return spigotApplier; }
}
