/*
 * Runs the teleport module, which provides spawn, back and player-to-player request teleports and
 * keeps all its state in three in-memory HashMaps keyed by player UUID. onEnable attaches seven
 * command executors and registers the class as its own event listener, and commands only work
 * after that call. Spawn, back and accepted requests save the moving player's prior location in
 * lastLocations, and deaths also write to it. Pending requests are keyed by target, so a target
 * holds at most one at a time. A request ends by accept, deny, the target quitting, or a delayed
 * expiry task, and onDisable wipes all three maps.
 */
package dev.pelberia.modules.teleport;

import dev.pelberia.PelbeRia;
import dev.pelberia.modules.Module;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * The maps are read and written from command executors, event handlers and runTaskLater callbacks,
 * all of which Bukkit runs on the main server thread.
 */
public class TeleportModule implements Module, Listener {

    private final PelbeRia plugin;
    /**
     * This flag becomes true only after every executor and the listener have been registered, and
     * onDisable resets it.
     */
    private boolean enabled = false;

    // last locations for /back
    private final Map<UUID, Location> lastLocations = new HashMap<>();

    // TPA requests: target UUID -> request
    private final Map<UUID, TpaRequest> pendingRequests = new HashMap<>();

    // spawn cooldown tracker
    private final Map<UUID, Long> spawnCooldowns = new HashMap<>();

    /**
     * The constructor only stores the plugin and registers nothing.
     */
    public TeleportModule(PelbeRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() { return "teleport"; }

    @Override
    public void onEnable() {
        // Each of the seven command names must be declared in the plugin descriptor, because
        // getCommand returns null for an undeclared name and setExecutor would then throw.
        plugin.getCommand("spawn").setExecutor(new SpawnCommand());
        plugin.getCommand("setspawn").setExecutor(new SetSpawnCommand());
        plugin.getCommand("back").setExecutor(new BackCommand());
        plugin.getCommand("tpa").setExecutor(new TpaCommand());
        plugin.getCommand("tpahere").setExecutor(new TpaHereCommand());
        plugin.getCommand("tpaccept").setExecutor(new TpAcceptCommand());
        plugin.getCommand("tpdeny").setExecutor(new TpDenyCommand());

        // This registration is what routes death and quit events to onDeath and onQuit.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        enabled = true;
    }

    @Override
    public void onDisable() {
        // Once pendingRequests is cleared, any expiry task that still fires finds no entry and
        // does nothing.
        lastLocations.clear();
        pendingRequests.clear();
        spawnCooldowns.clear();
        enabled = false;
    }

    @Override
    public boolean isEnabled() { return enabled; }

    /**
     * The prefix is looked up on every message rather than cached.
     */
    private String prefix() { return plugin.getConfigManager().getPrefix(); }

    // ── Events ─────────────────────────────────────────────────────────────────

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // The death location overwrites any earlier saved location, so /back after dying returns
        // the player to where they died.
        Player player = event.getEntity();
        lastLocations.put(player.getUniqueId(), player.getLocation());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only a request where the quitting player is the target is dropped. A request they sent
        // stays under its target's UUID, and accepting it later reports that the sender is
        // offline.
        pendingRequests.remove(event.getPlayer().getUniqueId());
    }

    // ── TPA Request class ──────────────────────────────────────────────────────

    private static class TpaRequest {
        final UUID sender;
        final UUID target;
        final boolean here; // true = tpahere (target comes to sender)
        /**
         * The task handle lets accept, deny or a replacing request cancel the pending expiry.
         */
        final BukkitTask expireTask;

        TpaRequest(UUID sender, UUID target, boolean here, BukkitTask expireTask) {
            this.sender = sender;
            this.target = target;
            this.here = here;
            this.expireTask = expireTask;
        }
    }

    // ── /spawn ─────────────────────────────────────────────────────────────────

    private class SpawnCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // A non-player sender such as the console only gets a message, and true is returned so
            // Bukkit shows no usage text.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            if (!player.hasPermission("pelberia.teleport.spawn")) {
                player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            // The cooldown defaults to 5 seconds when the config key is absent.
            int cooldown = plugin.getConfig().getInt("teleport.spawn-cooldown-seconds", 5);
            UUID uuid = player.getUniqueId();
            if (spawnCooldowns.containsKey(uuid)) {
                // Integer division truncates. With a cooldown of 5 and a last use 3.7 s ago, diff
                // is 3700/1000 = 3, and the player is told to wait 2s. At 5.0 s diff is 5 and the
                // command is allowed.
                long diff = (System.currentTimeMillis() - spawnCooldowns.get(uuid)) / 1000;
                if (diff < cooldown) {
                    player.sendMessage(prefix() + ChatColor.RED + "Please wait " + (cooldown - diff) + "s before using /spawn again.");
                    return true;
                }
            }

            // A spawn stored by /setspawn takes priority. Without one, the spawn of the player's
            // current world is used.
            Location spawn = plugin.getDataManager().getSpawn();
            if (spawn == null) {
                spawn = player.getWorld().getSpawnLocation();
            }
            // The location is recorded before the teleport so that /back returns the player to
            // where they stood.
            lastLocations.put(uuid, player.getLocation());
            player.teleport(spawn);
            player.sendMessage(prefix() + ChatColor.GREEN + "Teleported to spawn.");
            // The timestamp is set only on a successful teleport, so a refused attempt during the
            // cooldown does not restart it.
            spawnCooldowns.put(uuid, System.currentTimeMillis());
            return true;
        }
    }

    // ── /setspawn ──────────────────────────────────────────────────────────────

    private class SetSpawnCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            // Setting the spawn needs the admin permission, not a teleport one.
            if (!player.hasPermission("pelberia.core.admin")) {
                player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }
            // The stored value is the full Location, including world and facing.
            plugin.getDataManager().setSpawn(player.getLocation());
            player.sendMessage(prefix() + ChatColor.GREEN + "Spawn location set!");
            return true;
        }
    }

    // ── /back ──────────────────────────────────────────────────────────────────

    private class BackCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            if (!player.hasPermission("pelberia.teleport.back")) {
                player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }
            Location last = lastLocations.get(player.getUniqueId());
            if (last == null) {
                player.sendMessage(prefix() + ChatColor.RED + "No previous location found.");
                return true;
            }
            // The current location must be captured before the teleport, because getLocation
            // afterwards would return the destination. Storing it makes a second /back return
            // here, so repeated use toggles between the two spots.
            Location current = player.getLocation();
            player.teleport(last);
            lastLocations.put(player.getUniqueId(), current);
            player.sendMessage(prefix() + ChatColor.GREEN + "Teleported to your previous location.");
            return true;
        }
    }

    // ── /tpa ──────────────────────────────────────────────────────────────────

    private class TpaCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            if (!player.hasPermission("pelberia.teleport.tpa")) {
                player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }
            if (args.length == 0) {
                player.sendMessage(prefix() + ChatColor.RED + "Usage: /tpa <player>");
                return true;
            }
            // getPlayerExact needs the full name of an online player, so a partial name yields
            // null and is reported as not found. Arguments after the first are ignored.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                player.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                return true;
            }
            if (target.equals(player)) {
                player.sendMessage(prefix() + ChatColor.RED + "You cannot TPA to yourself.");
                return true;
            }
            sendTpaRequest(player, target, false);
            return true;
        }
    }

    // ── /tpahere ───────────────────────────────────────────────────────────────

    private class TpaHereCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            if (!player.hasPermission("pelberia.teleport.tpa")) {
                player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }
            if (args.length == 0) {
                player.sendMessage(prefix() + ChatColor.RED + "Usage: /tpahere <player>");
                return true;
            }
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                player.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                return true;
            }
            if (target.equals(player)) {
                player.sendMessage(prefix() + ChatColor.RED + "You cannot send a teleport-here request to yourself.");
                return true;
            }
            sendTpaRequest(player, target, true);
            return true;
        }
    }

    /**
     * This helper is shared by /tpa and /tpahere. here=false moves the sender to the target, and
     * true moves the target to the sender.
     */
    private void sendTpaRequest(Player sender, Player target, boolean here) {
        // The timeout is treated as seconds and converted to ticks at 20 per second, so 60 gives a
        // delay of 1200 ticks.
        int timeout = plugin.getConfigManager().getTpaTimeout();

        BukkitTask expireTask = new BukkitRunnable() {
            @Override
            public void run() {
                // The task captured these Player objects. It only removes the entry if that entry
                // still comes from this sender, since a later request may have taken the target's
                // slot.
                if (pendingRequests.containsKey(target.getUniqueId())) {
                    TpaRequest req = pendingRequests.get(target.getUniqueId());
                    if (req.sender.equals(sender.getUniqueId())) {
                        pendingRequests.remove(target.getUniqueId());
                        sender.sendMessage(prefix() + ChatColor.RED + "Your TPA request to " + target.getName() + " expired.");
                        target.sendMessage(prefix() + ChatColor.RED + "TPA request from " + sender.getName() + " expired.");
                    }
                }
            }
        }.runTaskLater(plugin, timeout * 20L);

        // put returns any request it displaced. For example, if A asks B and then C asks B, A's
        // request is dropped without notice to A, and B can only answer C.
        TpaRequest previous = pendingRequests.put(target.getUniqueId(), new TpaRequest(sender.getUniqueId(), target.getUniqueId(), here, expireTask));
        // a replaced request must not expire the new one
        if (previous != null) {
            // The old task must be cancelled even when the same sender resends. Otherwise its
            // sender check would match and expire the new request early.
            previous.expireTask.cancel();
        }

        if (here) {
            sender.sendMessage(prefix() + ChatColor.YELLOW + "Sent a teleport-here request to " + target.getName() + ".");
            target.sendMessage(prefix() + ChatColor.YELLOW + sender.getName() + " wants you to teleport to them. Use /tpaccept or /tpdeny.");
        } else {
            sender.sendMessage(prefix() + ChatColor.YELLOW + "Sent a teleport request to " + target.getName() + ".");
            target.sendMessage(prefix() + ChatColor.YELLOW + sender.getName() + " wants to teleport to you. Use /tpaccept or /tpdeny.");
        }
    }

    // ── /tpaccept, /tpdeny ────────────────────────────────────────────────────

    private class TpAcceptCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            // The request is removed first so it cannot be accepted twice. It is consumed even
            // when the sender turns out to be offline.
            TpaRequest req = pendingRequests.remove(player.getUniqueId());
            if (req == null) {
                player.sendMessage(prefix() + ChatColor.RED + "No pending TPA request.");
                return true;
            }
            // Cancelling matters if the same sender later sends a new request. The stale task
            // would match that sender and expire the new request too soon.
            req.expireTask.cancel();
            // Bukkit.getPlayer(UUID) returns null when the sender is no longer online.
            Player senderPlayer = Bukkit.getPlayer(req.sender);
            if (senderPlayer == null) {
                player.sendMessage(prefix() + ChatColor.RED + "That player is no longer online.");
                return true;
            }
            if (req.here) {
                // target teleports to sender's location
                lastLocations.put(player.getUniqueId(), player.getLocation());
                // The destination is the sender's location at the moment of acceptance, not when
                // the request was sent.
                player.teleport(senderPlayer.getLocation());
                player.sendMessage(prefix() + ChatColor.GREEN + "Teleported to " + senderPlayer.getName() + ".");
                senderPlayer.sendMessage(prefix() + ChatColor.GREEN + player.getName() + " has teleported to you.");
            } else {
                // sender teleports to target
                lastLocations.put(senderPlayer.getUniqueId(), senderPlayer.getLocation());
                // The accepting target stays put, and only the sender's prior location is saved
                // for /back.
                senderPlayer.teleport(player.getLocation());
                senderPlayer.sendMessage(prefix() + ChatColor.GREEN + "Teleported to " + player.getName() + ".");
                player.sendMessage(prefix() + ChatColor.GREEN + senderPlayer.getName() + " has teleported to you.");
            }
            return true;
        }
    }

    /**
     * Deny removes and cancels the request like accept, but moves no one.
     */
    private class TpDenyCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            TpaRequest req = pendingRequests.remove(player.getUniqueId());
            if (req == null) {
                player.sendMessage(prefix() + ChatColor.RED + "No pending TPA request.");
                return true;
            }
            req.expireTask.cancel();
            // The denial is always confirmed to the target, while the sender is told only if still
            // online.
            Player senderPlayer = Bukkit.getPlayer(req.sender);
            player.sendMessage(prefix() + ChatColor.YELLOW + "TPA request denied.");
            if (senderPlayer != null) {
                senderPlayer.sendMessage(prefix() + ChatColor.RED + player.getName() + " denied your TPA request.");
            }
            return true;
        }
    }
}
