// Stand-in for the Bukkit API.
package org.bukkit;

import java.io.File;
import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only four of Bukkit's Server methods.
 */
public interface Server {

    File getWorldContainer();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();
}
