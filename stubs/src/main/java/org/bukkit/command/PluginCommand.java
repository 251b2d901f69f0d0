// Stand-in for the Bukkit API: a command from plugin.yml, run by the executor that the plug-in sets.
package org.bukkit.command;

public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter    completer;

    public CommandExecutor getExecutor()                         { return executor; }
    public void            setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter    getTabCompleter()                     { return completer; }
    public void            setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
