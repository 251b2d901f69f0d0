// Stand-in for the Bukkit API: takes a listener's handlers off the running stand-in server.
package org.bukkit.event;

import org.bukkit.Bukkit;

import standin.StandInServer;

public class HandlerList {

    public static void unregisterAll(Listener listener) {
        ((StandInServer) Bukkit.getServer()).unregisterAll(listener);
    }
}
