/*
 * Tracks each player's playtime, kills and deaths in DataManager and prints them with /stats. A
 * join time is stored when a player joins or the module starts. endSession turns the time since
 * then into ticks, adds them to the stored playtime and records a last-seen time; it runs when a
 * player quits or the module stops. The stats command adds the running session to the stored
 * playtime, so an online player's figure includes time not yet stored.
 */
package dev.pelberia.modules.stats;

import dev.pelberia.PelbeRia;
import dev.pelberia.data.DataManager;
import dev.pelberia.modules.Module;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Playtime, kills and deaths in stats.yml. A session runs from the join time (or the module's
 * start) to the quit (or the module's stop), and its playtime is counted in ticks of 50 ms.
 */
public class StatsModule implements Module, Listener {

    private final PelbeRia plugin;
    private boolean enabled = false;

    public StatsModule(PelbeRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "stats";
    }

    @Override
    public void onEnable() {
        plugin.getCommand("stats").setExecutor(new StatsCommand());
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Players online at the start begin their session now.
        for (Player player : Bukkit.getOnlinePlayers()) {
            data().setJoinTime(player.getUniqueId(), System.currentTimeMillis());
        }
        enabled = true;
    }

    @Override
    public void onDisable() {
        // Ends the sessions of players still online; PelbeRia's saveAll then writes them.
        for (Player player : Bukkit.getOnlinePlayers()) {
            endSession(player.getUniqueId());
        }
        enabled = false;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        data().setJoinTime(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        endSession(event.getPlayer().getUniqueId());
        // Saves right after ending the session, so the added playtime and last-seen time are
        // written as the player leaves.
        data().saveStats();
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Every death is counted; a kill is credited only when getKiller names a player, so a
        // death from a fall adds a death alone.
        data().addDeath(event.getEntity().getUniqueId());
        Player killer = event.getEntity().getKiller();
        if (killer != null) {
            data().addKill(killer.getUniqueId());
        }
    }

    private DataManager data() {
        return plugin.getDataManager();
    }

    private long sessionTicks(UUID uuid) {
        // Integer division drops the remainder: a session of 1,049 ms gives 20 ticks.
        return (System.currentTimeMillis() - data().getJoinTime(uuid)) / 50;
    }

    private void endSession(UUID uuid) {
        // Playtime is added before last seen is stamped. Both use the clock at the moment the
        // session ends.
        data().addPlaytime(uuid, sessionTicks(uuid));
        data().setLastSeen(uuid, System.currentTimeMillis());
    }

    private class StatsCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            String prefix = plugin.getConfigManager().getPrefix();
            if (!sender.hasPermission("pelberia.stats.view")) {
                sender.sendMessage(prefix + plugin.getConfigManager().getNoPermission());
                return true;
            }

            Player target;
            if (args.length > 0) {
                // The lookup uses getPlayerExact, so only an online player's stats can be shown.
                target = Bukkit.getPlayerExact(args[0]);
                if (target == null) {
                    sender.sendMessage(prefix + plugin.getConfigManager().getPlayerNotFound());
                    return true;
                }
            } else if (sender instanceof Player) {
                target = (Player) sender;
            } else {
                sender.sendMessage(prefix + ChatColor.RED + "Specify a player name.");
                return true;
            }

            UUID uuid = target.getUniqueId();
            // Stored playtime plus the session so far; 20 ticks a second.
            long minutes = (data().getPlaytime(uuid) + sessionTicks(uuid)) / 20 / 60;
            sender.sendMessage(prefix + ChatColor.GOLD + "Stats of " + target.getName() + ":");
            // Example: 90,000 ticks is 4,500 seconds, which is 75 minutes, printed as 1h 15m.
            sender.sendMessage(ChatColor.GRAY + "  Playtime: " + ChatColor.WHITE + minutes / 60 + "h " + minutes % 60 + "m");
            sender.sendMessage(ChatColor.GRAY + "  Kills: " + ChatColor.WHITE + data().getKills(uuid));
            sender.sendMessage(ChatColor.GRAY + "  Deaths: " + ChatColor.WHITE + data().getDeaths(uuid));
            return true;
        }
    }
}
