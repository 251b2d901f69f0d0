// Stand-in for a Minecraft server: one world, the plug-ins it loads and enables, their event
// handlers, their timers run one server tick at a time, and their commands.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private record Handler(Listener listener, Method method, EventHandler info) { }

    private final File             folder;
    private final StandInWorld     world    = new StandInWorld();
    private final List<JavaPlugin> plugins  = new ArrayList<>();
    private final List<Handler>    handlers = new ArrayList<>();
    private final List<Task>       tasks    = new ArrayList<>();
    private long                   currentTick;

    /** Starts in the folder, writing Spigot's default spigot.yml when the folder has none. */
    public StandInServer(File folder) throws IOException {
        this.folder = folder.getAbsoluteFile();
        this.folder.mkdirs();
        File spigot = new File(this.folder, "spigot.yml");
        if (!spigot.exists()) {
            YamlConfiguration yml = new YamlConfiguration();
            yml.set("world-settings.default.ticks-per.hopper-transfer", 8);
            yml.set("world-settings.default.ticks-per.hopper-check", 1);
            yml.set("world-settings.default.hopper-amount", 1);
            yml.save(spigot);
        }
        Bukkit.setServer(this);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException, IOException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        // Tasks and handlers stay registered, unlike Bukkit, which cancels and unregisters them
        // when a plug-in is disabled.
        plugins.forEach(JavaPlugin::onDisable);
    }

    /** One server tick: runs each timer that is due. */
    public void tick() {
        currentTick++;
        tasks.removeIf(Task::isCancelled);
        for (Task task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.next > currentTick) continue;
            task.next += task.period;
            task.runnable.run();
        }
    }

    /** Runs a command line as the sender typed it; with tab, returns its completions instead. */
    public List<String> command(CommandSender sender, String line, boolean tab) {
        String[] words = (tab ? line : line.trim()).split(" ", -1);
        String[] args  = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command == null) continue;
            if (tab) return command.getTabCompleter().onTabComplete(sender, command, words[0], args);
            // The executor's result is ignored and no permission check runs, unlike Bukkit, which
            // tests the command's permission and sends its usage on false.
            command.getExecutor().onCommand(sender, command, words[0], args);
            return List.of();
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return List.of();
    }

    /** Runs the handlers from LOWEST to MONITOR, passing over ignoreCancelled ones once cancelled. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler handler : new ArrayList<>(handlers)) {
                if (handler.info.priority() != priority
                        || !handler.method.getParameterTypes()[0].isInstance(event)
                        || handler.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    // A handler's exception stops the event and propagates, while Bukkit logs it
                    // and goes on to the next handler.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, while Bukkit also picks up the listener class's own
        // non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) handlers.add(new Handler(listener, method, info));
        }
    }

    /** HandlerList.unregisterAll: the listener's handlers run no more. */
    public void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.listener == listener);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }

    @Override public File            getWorldContainer() { return new File(folder, "worlds"); }
    @Override public PluginManager   getPluginManager()  { return this; }
    @Override public BukkitScheduler getScheduler()      { return this; }
    @Override public List<World>     getWorlds()         { return List.of(world); }

    private static final class Task implements BukkitTask {

        private final Runnable runnable;
        private final long     period;
        private long           next;
        private boolean        cancelled;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next     = next;
            this.period   = period;
        }

        @Override public void    cancel()      { cancelled = true; }
        @Override public boolean isCancelled() { return cancelled; }
    }
}
