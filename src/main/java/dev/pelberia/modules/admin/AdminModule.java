/*
 * Provides staff commands for vanish, flight, game mode, healing, feeding and plugin info, plus
 * join and quit listeners that keep vanish consistent. Enabling binds six command executors and
 * registers the listeners. Vanished players are tracked as UUIDs in one set shared by the vanish
 * command, both listeners and onDisable. Vanish hides a player from everyone online without the
 * vanish permission, and quitting or disabling the module shows them again. The other commands
 * each check their own permission, then take the target from an argument or use the sender.
 */
package dev.pelberia.modules.admin;

import dev.pelberia.PelbeRia;
import dev.pelberia.modules.Module;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class AdminModule implements Module, Listener {

    private final PelbeRia plugin;
    private boolean enabled = false;
    /**
     * UUIDs of players who are currently vanished. The set lives only in memory and onDisable
     * clears it, so vanish does not outlast the module.
     */
    private final Set<UUID> vanished = new HashSet<>();

    public AdminModule(PelbeRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "admin";
    }

    @Override
    public void onEnable() {
        // getCommand returns null for a command not declared in the plugin description, so each of
        // these six names must be declared there or enabling fails.
        plugin.getCommand("vanish").setExecutor(new VanishCommand());
        plugin.getCommand("fly").setExecutor(new FlyCommand());
        plugin.getCommand("gm").setExecutor(new GameModeCommand());
        plugin.getCommand("heal").setExecutor(new HealCommand());
        plugin.getCommand("feed").setExecutor(new FeedCommand());
        plugin.getCommand("core").setExecutor(new CoreCommand());
        // Registers onJoin and onQuit with the server; enabled is only set after everything is
        // bound.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        enabled = true;
    }

    @Override
    public void onDisable() {
        // Before clearing the set, shows each vanished player who is still online to everyone, so
        // no one stays hidden once tracking stops.
        for (UUID uuid : vanished) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                for (Player other : Bukkit.getOnlinePlayers()) {
                    other.showPlayer(plugin, p);
                }
            }
        }
        vanished.clear();
        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Hides the vanished players from a newcomer without the vanish permission too.
        if (!event.getPlayer().hasPermission("pelberia.admin.vanish")) {
            for (UUID uuid : vanished) {
                event.getPlayer().hidePlayer(plugin, Bukkit.getPlayer(uuid));
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops the quitting player so the set only holds players who are online, and shows them
        // again to everyone, as they come back visible.
        if (vanished.remove(event.getPlayer().getUniqueId())) {
            for (Player other : Bukkit.getOnlinePlayers()) {
                other.showPlayer(plugin, event.getPlayer());
            }
        }
    }

    /**
     * Read through ConfigManager at each call rather than cached here.
     */
    private String prefix() {
        return plugin.getConfigManager().getPrefix();
    }

    /**
     * Toggles the sender's own vanish; consoles are refused because only a player can be hidden.
     */
    private class VanishCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }

            if (!player.hasPermission("pelberia.admin.vanish")) {
                player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            UUID uuid = player.getUniqueId();
            // Unvanishing shows the player to every online player, including those who were never
            // hiding them.
            if (vanished.contains(uuid)) {
                vanished.remove(uuid);
                for (Player other : Bukkit.getOnlinePlayers()) {
                    other.showPlayer(plugin, player);
                }
                player.sendMessage(prefix() + ChatColor.YELLOW + "Vanish " + ChatColor.BOLD + "disabled" + ChatColor.YELLOW + ". You are now visible.");
            } else {
                vanished.add(uuid);
                for (Player other : Bukkit.getOnlinePlayers()) {
                    // Holders of the vanish permission keep seeing vanished staff. Players who
                    // join later are hidden from in onJoin.
                    if (!other.hasPermission("pelberia.admin.vanish")) {
                        other.hidePlayer(plugin, player);
                    }
                }
                player.sendMessage(prefix() + ChatColor.GREEN + "Vanish " + ChatColor.BOLD + "enabled" + ChatColor.GREEN + ". You are invisible.");
            }
            return true;
        }
    }

    /**
     * Toggles flight for the named player or, with no argument, for the sender; a console must
     * name someone.
     */
    private class FlyCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("pelberia.admin.fly")) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            Player target;
            if (args.length > 0 && sender.hasPermission("pelberia.admin.fly")) {
                target = Bukkit.getPlayerExact(args[0]);
                if (target == null) {
                    sender.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                    return true;
                }
            } else if (sender instanceof Player) {
                target = (Player) sender;
            } else {
                sender.sendMessage(prefix() + ChatColor.RED + "Specify a player name.");
                return true;
            }

            // Order matters here. setFlying(true) is only accepted once flight is allowed, so
            // allowFlight is flipped first. Flying then follows it: a player granted flight lifts
            // off at once, and one losing it drops.
            target.setAllowFlight(!target.getAllowFlight());
            target.setFlying(target.getAllowFlight());
            String state = target.getAllowFlight() ? ChatColor.GREEN + "enabled" : ChatColor.RED + "disabled";
            target.sendMessage(prefix() + ChatColor.GOLD + "Flight " + state + ChatColor.GOLD + ".");
            // The sender gets a second confirmation only when acting on someone else; a console
            // always gets it, since it is never the target.
            if (!target.equals(sender)) {
                sender.sendMessage(prefix() + ChatColor.GOLD + "Toggled flight for " + target.getName() + ".");
            }
            return true;
        }
    }

    /**
     * Sets the game mode from a name, short alias or number, for an optional named player or else
     * the sender.
     */
    private class GameModeCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("pelberia.admin.gamemode")) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            if (args.length == 0) {
                sender.sendMessage(prefix() + ChatColor.RED + "Usage: /gm <survival|creative|adventure|spectator|0|1|2|3> [player]");
                return true;
            }

            Player target;
            // The target is resolved before the mode is parsed, so an unknown player is reported
            // ahead of an unknown mode.
            if (args.length > 1) {
                target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    sender.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                    return true;
                }
            } else if (sender instanceof Player) {
                target = (Player) sender;
            } else {
                sender.sendMessage(prefix() + ChatColor.RED + "Specify a player name.");
                return true;
            }

            // Matching is case-insensitive: /gm SP steve lowercases to sp and gives SPECTATOR, and
            // anything unmatched yields null.
            GameMode mode = switch (args[0].toLowerCase()) {
                case "survival", "s", "0" -> GameMode.SURVIVAL;
                case "creative", "c", "1" -> GameMode.CREATIVE;
                case "adventure", "a", "2" -> GameMode.ADVENTURE;
                case "spectator", "sp", "3" -> GameMode.SPECTATOR;
                default -> null;
            };

            if (mode == null) {
                sender.sendMessage(prefix() + ChatColor.RED + "Unknown gamemode. Use: survival, creative, adventure, spectator");
                return true;
            }

            target.setGameMode(mode);
            target.sendMessage(prefix() + ChatColor.GOLD + "Gamemode set to " + ChatColor.YELLOW + mode.name() + ChatColor.GOLD + ".");
            if (!target.equals(sender)) {
                sender.sendMessage(prefix() + ChatColor.GOLD + "Set " + target.getName() + "'s gamemode to " + mode.name() + ".");
            }
            return true;
        }
    }

    /**
     * Restores full health and puts out fire for the named player or, with no argument, the
     * sender.
     */
    private class HealCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("pelberia.admin.heal")) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            Player target;
            if (args.length > 0) {
                target = Bukkit.getPlayerExact(args[0]);
                if (target == null) {
                    sender.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                    return true;
                }
            } else if (sender instanceof Player) {
                target = (Player) sender;
            } else {
                sender.sendMessage(prefix() + ChatColor.RED + "Specify a player name.");
                return true;
            }

            // Heals to the player's max-health attribute value, modifiers included, falling back
            // to 20 when the attribute is missing. setHealth rejects values above the maximum.
            AttributeInstance maxHealthAttr = target.getAttribute(Attribute.MAX_HEALTH);
            double maxHealth = maxHealthAttr != null ? maxHealthAttr.getValue() : 20.0;
            target.setHealth(maxHealth);
            // Also puts out fire, so burning does not undo the heal right away.
            target.setFireTicks(0);
            target.sendMessage(prefix() + ChatColor.GREEN + "You have been healed!");
            if (!target.equals(sender)) {
                sender.sendMessage(prefix() + ChatColor.GREEN + "Healed " + target.getName() + ".");
            }
            return true;
        }
    }

    /**
     * Fills hunger for the named player or, with no argument, the sender.
     */
    private class FeedCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("pelberia.admin.feed")) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            Player target;
            if (args.length > 0) {
                target = Bukkit.getPlayerExact(args[0]);
                if (target == null) {
                    sender.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                    return true;
                }
            } else if (sender instanceof Player) {
                target = (Player) sender;
            } else {
                sender.sendMessage(prefix() + ChatColor.RED + "Specify a player name.");
                return true;
            }

            // 20 is a full hunger bar, and saturation is set to match it, the most it can be at
            // that food level.
            target.setFoodLevel(20);
            target.setSaturation(20.0f);
            target.sendMessage(prefix() + ChatColor.GREEN + "You have been fed!");
            if (!target.equals(sender)) {
                sender.sendMessage(prefix() + ChatColor.GREEN + "Fed " + target.getName() + ".");
            }
            return true;
        }
    }

    /**
     * With no argument it shows version info. Otherwise it dispatches reload, version or modules,
     * and any other word gets the usage hint.
     */
    private class CoreCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("pelberia.core.admin")) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            if (args.length == 0) {
                sender.sendMessage(prefix() + ChatColor.GOLD + "PelbeRia v" + plugin.getDescription().getVersion());
                sender.sendMessage(ChatColor.GRAY + "Commands: /core reload | /core modules | /core version");
                return true;
            }

            switch (args[0].toLowerCase()) {
                case "reload" -> {
                    // Only reloads configuration through ConfigManager; modules keep running and
                    // are not re-enabled.
                    plugin.getConfigManager().reload();
                    sender.sendMessage(prefix() + ChatColor.GREEN + "Configuration reloaded.");
                }
                case "version" -> {
                    sender.sendMessage(prefix() + ChatColor.GOLD + "PelbeRia v" + plugin.getDescription().getVersion());
                    sender.sendMessage(ChatColor.GRAY + "Running on " + Bukkit.getVersion());
                }
                case "modules" -> {
                    sender.sendMessage(prefix() + ChatColor.GOLD + "Loaded Modules:");
                    // Lists each registered module with its own isEnabled flag.
                    for (Module module : plugin.getModuleManager().getModules()) {
                        String status = module.isEnabled() ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED";
                        sender.sendMessage(ChatColor.GRAY + "  - " + ChatColor.WHITE + module.getName() + " " + status);
                    }
                }
                default -> sender.sendMessage(prefix() + ChatColor.RED + "Unknown subcommand. Use: reload, modules, version");
            }
            return true;
        }
    }
}
