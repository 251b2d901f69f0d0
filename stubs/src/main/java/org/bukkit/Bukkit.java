// Stand-in for the Bukkit API: the static gate to the running server.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer()                  { return server; }
    /**
     * This replaces any server already set, whereas Bukkit refuses a second one.
     */
    public static void   setServer(Server server)     { Bukkit.server = server; }
    public static PluginManager   getPluginManager()  { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler()      { return server.getScheduler(); }
    public static List<World>     getWorlds()         { return server.getWorlds(); }
}
