// Stand-in for the Bukkit API: a hopper's block state.
package org.bukkit.block;

public interface Hopper extends Container {
}
