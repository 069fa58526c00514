/*
 * Serves sethome, home, delhome and homes for players, keeping each home under the player's UUID
 * and a name in DataManager. Every executor first passes the sender through homeUser, which turns
 * away non-players and players without the permission, then reads or changes DataManager. sethome
 * and home default the name to "home", while delhome needs a name. The home limit is asked of
 * ConfigManager on each use.
 */
package dev.pelberia.modules.homes;

import dev.pelberia.PelbeRia;
import dev.pelberia.data.DataManager;
import dev.pelberia.modules.Module;

import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Named homes per player. DataManager keeps them in homes.yml and saves on every change, so
 * nothing is held here.
 */
public class HomesModule implements Module {

    private final PelbeRia plugin;
    private boolean enabled = false;

    public HomesModule(PelbeRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "homes";
    }

    @Override
    public void onEnable() {
        // All four executors are bound before enabled is set, so if a binding throws, the module
        // stays disabled.
        plugin.getCommand("sethome").setExecutor(new SetHomeCommand());
        plugin.getCommand("home").setExecutor(new HomeCommand());
        plugin.getCommand("delhome").setExecutor(new DelHomeCommand());
        plugin.getCommand("homes").setExecutor(new HomesCommand());
        enabled = true;
    }

    @Override
    public void onDisable() {
        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    private String prefix() {
        return plugin.getConfigManager().getPrefix();
    }

    private DataManager data() {
        return plugin.getDataManager();
    }

    /**
     * All four commands are for players with pelberia.homes.use. Returns null once the sender has
     * been told why it may not use them.
     */
    private Player homeUser(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
            return null;
        }
        if (!player.hasPermission("pelberia.homes.use")) {
            player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
            return null;
        }
        return player;
    }

    private class SetHomeCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            Player player = homeUser(sender);
            if (player == null) return true;

            // Only the first argument is used, so "/sethome a b" names the home "a".
            String name = args.length > 0 ? args[0] : "home";
            UUID uuid = player.getUniqueId();
            int maxHomes = plugin.getConfigManager().getMaxHomes();
            // Setting an existing name again moves that home, so only a new name meets the limit.
            if (!data().getHomeNames(uuid).contains(name) && data().getHomeCount(uuid) >= maxHomes) {
                // With a limit of 3 and homes home, b and c, a new name d is refused here, but c
                // can still be set again.
                player.sendMessage(prefix() + ChatColor.RED + "You can only have " + maxHomes + " homes.");
                return true;
            }
            data().setHome(uuid, name, player.getLocation());
            player.sendMessage(prefix() + ChatColor.GREEN + "Home " + ChatColor.YELLOW + name + ChatColor.GREEN + " set.");
            return true;
        }
    }

    private class HomeCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            Player player = homeUser(sender);
            if (player == null) return true;

            // Uses the same default as sethome, so a bare /home goes to the home set by a bare
            // /sethome.
            String name = args.length > 0 ? args[0] : "home";
            // Null both for an unknown name and for a home whose world is not loaded.
            Location home = data().getHome(player.getUniqueId(), name);
            if (home == null) {
                player.sendMessage(prefix() + ChatColor.RED + "Home " + name + " not found.");
                return true;
            }
            player.teleport(home);
            player.sendMessage(prefix() + ChatColor.GREEN + "Teleported to " + ChatColor.YELLOW + name + ChatColor.GREEN + ".");
            return true;
        }
    }

    private class DelHomeCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            Player player = homeUser(sender);
            if (player == null) return true;

            // Unlike sethome and home there is no default name; a bare /delhome only prints the
            // usage.
            if (args.length == 0) {
                player.sendMessage(prefix() + ChatColor.RED + "Usage: /delhome <name>");
                return true;
            }
            // Checks that the name exists first, so an unknown name gets its own reply instead of
            // a silent delete.
            if (!data().getHomeNames(player.getUniqueId()).contains(args[0])) {
                player.sendMessage(prefix() + ChatColor.RED + "Home " + args[0] + " not found.");
                return true;
            }
            data().deleteHome(player.getUniqueId(), args[0]);
            player.sendMessage(prefix() + ChatColor.GREEN + "Home " + ChatColor.YELLOW + args[0] + ChatColor.GREEN + " deleted.");
            return true;
        }
    }

    private class HomesCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            Player player = homeUser(sender);
            if (player == null) return true;

            // The names appear in the set's iteration order; in the test that is the order in
            // which they were created.
            Set<String> names = data().getHomeNames(player.getUniqueId());
            if (names.isEmpty()) {
                player.sendMessage(prefix() + ChatColor.YELLOW + "You have no homes. Use /sethome [name].");
                return true;
            }
            // Shows the count against the configured limit, for example "Homes (2/3): home, mine".
            player.sendMessage(prefix() + ChatColor.GOLD + "Homes (" + names.size() + "/" + plugin.getConfigManager().getMaxHomes() + "): "
                    + ChatColor.WHITE + String.join(", ", names));
            return true;
        }
    }
}
