// Stand-in for the Bukkit API: the base of a plug-in's main class, set up by the server from
// plugin.yml before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server                server;
    private PluginDescriptionFile description;
    private File                  dataFolder;
    private Logger                logger;
    private FileConfiguration     config;
    // command names and aliases -> their command
    private final Map<String, PluginCommand> commands = new HashMap<>();

    /**
     * Bukkit's JavaPlugin has no public init like this, since its class loader sets the plug-in
     * up.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server      = server;
        this.description = description;
        this.dataFolder  = dataFolder;
        this.logger      = Logger.getLogger(description.getName());
        description.getCommands().forEach((name, settings) -> {
            PluginCommand command = new PluginCommand();
            commands.put(name.toLowerCase(), command);
            Object aliases = settings == null ? null : settings.get("aliases");
            if (aliases instanceof List<?> list) list.forEach(a -> commands.put(String.valueOf(a).toLowerCase(), command));
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final Server                getServer()      { return server; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final File                  getDataFolder()  { return dataFolder; }
    public final Logger                getLogger()      { return logger; }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Unlike Bukkit, this sets no defaults from the jar's config.yml, so keys missing from the
        // file read as absent.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getResource("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
