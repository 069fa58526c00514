// Stand-in for the Minecraft server: loads one plug-in from its plugin.yml, keeps worlds, players,
// commands, listeners and scheduled tasks, and reads console lines (see the README) from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

    public final CommandSender console = new CommandSender("console") {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private final File folder;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new LinkedHashMap<>();
    private final Map<BukkitRunnable, Long> tasks = new LinkedHashMap<>();
    private PluginManager pluginManager = new PluginManager();
    private JavaPlugin plugin;
    private long tick;

    public Server(File folder) {
        this.folder = folder;
        worlds.put("world", new World("world"));
        // Each new Server replaces the one Bukkit hands out, whereas Bukkit's own setServer
        // refuses to redefine it.
        Bukkit.server = this;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Player getPlayer(UUID uuid) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public boolean isDefaultPermission(String permission) {
        return plugin.getDescription().isDefaultPermission(permission);
    }

    /** Reads plugin.yml through the loader, creates its main class with data in plugins/NAME/, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        pluginManager = new PluginManager();
        tasks.clear();
        commands.clear();
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, node) -> commands.put(name,
                new Command(name, (String) node.get("usage"), (List<String>) node.getOrDefault("aliases", List.of()))));
        plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Finds the command by name or alias; its usage is sent when its executor returns false. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        // An unknown label makes this send "Unknown command." to the sender, whereas Bukkit's
        // dispatchCommand returns false instead.
        commands.values().stream().filter(c -> c.isNamed(label)).findFirst().ifPresentOrElse(
                c -> c.execute(sender, label, Arrays.copyOfRange(words, 1, words.length)),
                () -> sender.sendMessage("Unknown command."));
    }

    public void schedule(BukkitRunnable task, long delay) {
        tasks.put(task, tick + delay);
    }

    public void cancel(BukkitRunnable task) {
        tasks.remove(task);
    }

    /** Runs the server on for real time, 20 ticks a second, running the tasks that fall due. */
    public void advance(long ticks) throws InterruptedException {
        // Ticks pass only here, each after 50 ms of sleep, so scheduled tasks run only during a
        // wait line, unlike a server that ticks on its own.
        for (long i = 0; i < ticks; i++) {
            Thread.sleep(50);
            tick++;
            List<BukkitRunnable> due = tasks.entrySet().stream().filter(e -> e.getValue() <= tick).map(Map.Entry::getKey).toList();
            due.forEach(task -> {
                tasks.remove(task);
                task.run();
            });
        }
    }

    /** One console line: a player's command or chat, a player action, `wait`, or a console command. */
    public void handle(String line) throws InterruptedException {
        String[] words = line.trim().split("\\s+");
        int colon = line.indexOf(": ");
        String name = colon > 0 ? line.substring(0, colon) : words.length > 1 ? words[1] : "";
        Player player = getPlayerExact(name);
        if (player == null && (colon > 0 || List.of("quit", "op", "move", "hurt", "kill", "info").contains(words[0]))) {
            console.sendMessage("No player " + name + " is online.");
            return;
        }
        if (colon > 0) {
            String text = line.substring(colon + 2).trim();
            if (text.startsWith("/")) {
                dispatch(player, text.substring(1));
                return;
            }
            AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, new LinkedHashSet<>(players.values()));
            pluginManager.callEvent(chat);
            // Listeners hear the chat on the calling thread, not asynchronously as in Bukkit; then
            // each remaining recipient gets the line as <name> text.
            chat.getRecipients().forEach(recipient -> recipient.sendMessage("<" + player.getName() + "> " + text));
            return;
        }
        switch (words[0]) {
            case "join" -> {
                Player joined = new Player(this, words[1], worlds.get("world").getSpawnLocation());
                players.put(joined.getName(), joined);
                pluginManager.callEvent(new PlayerJoinEvent(joined));
            }
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(player.getName());
            }
            case "op" -> player.setOp(true);
            case "move" -> player.teleport(new Location(worlds.computeIfAbsent(words[2], World::new),
                    Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0));
            case "hurt" -> {
                player.setHealth(5);
                player.setFoodLevel(5);
                player.setSaturation(0);
                player.setFireTicks(100);
            }
            case "kill" -> {
                // The third word, if it is an online name, becomes the killer; after the death
                // event the player is healed and moved to the world spawn at once, with no respawn
                // event.
                player.setKiller(words.length > 2 ? getPlayerExact(words[2]) : null);
                pluginManager.callEvent(new PlayerDeathEvent(player));
                player.setHealth(20);
                player.setFoodLevel(20);
                player.teleport(worlds.get("world").getSpawnLocation());
            }
            case "info" -> console.sendMessage(player.describe(players.values()));
            case "wait" -> advance(Math.round(Double.parseDouble(words[1]) * 20));
            default -> dispatch(console, line);
        }
    }

    /** The console host: java -jar server-stand-in.jar PLUGIN.jar, run in the server's folder. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server(new File("."));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("[console] Error: " + e);
            }
        }
        server.disable();
    }
}
