/*
 * Lets players ignore others and hides an ignored player's chat from them. Both commands go
 * through target, which checks the sender type, the permission, the argument and that the named
 * player is online. The chat listener removes every recipient whose ignore list holds the speaker.
 * The lists are keyed by UUID in DataManager.
 */
package dev.pelberia.modules.social;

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
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Ignore lists. DataManager keeps them in social.yml; chat from an ignored player is not shown to
 * the player ignoring them.
 */
public class SocialModule implements Module, Listener {

    private final PelbeRia plugin;
    private boolean enabled = false;

    public SocialModule(PelbeRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "social";
    }

    @Override
    public void onEnable() {
        plugin.getCommand("ignore").setExecutor(new IgnoreCommand());
        plugin.getCommand("unignore").setExecutor(new UnignoreCommand());
        // Registering the module itself as a listener is what sends chat events to onChat below.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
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

    /**
     * AsyncPlayerChatEvent may fire off the main server thread, so onChat can read DataManager
     * from a chat thread.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        UUID speaker = event.getPlayer().getUniqueId();
        // The recipient's list is checked for the speaker, not the other way round: if Bob ignores
        // Alice, Alice's lines are hidden from Bob, but Bob's still reach Alice.
        event.getRecipients().removeIf(recipient -> data().isIgnoring(recipient.getUniqueId(), speaker));
    }

    private String prefix() {
        return plugin.getConfigManager().getPrefix();
    }

    private DataManager data() {
        return plugin.getDataManager();
    }

    /**
     * Both commands take an online player by exact name, from a player with pelberia.social.ignore.
     * Returns null once the sender has been told why not.
     */
    private Player target(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
            return null;
        }
        if (!player.hasPermission("pelberia.social.ignore")) {
            player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
            return null;
        }
        // Uses the typed label, so the usage line names whichever command, or alias, was entered.
        if (args.length == 0) {
            player.sendMessage(prefix() + ChatColor.RED + "Usage: /" + label + " <player>");
            return null;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        // target is null here, so after the message the caller sees null, as with the other
        // refusals.
        if (target == null) {
            player.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
        }
        return target;
    }

    private class IgnoreCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            Player target = target(sender, label, args);
            if (target == null) return true;

            // target returns non-null only for a Player sender, so this cast cannot fail.
            UUID uuid = ((Player) sender).getUniqueId();
            // Ignoring oneself is refused here rather than in target, because unignore has no such
            // case.
            if (target.equals(sender)) {
                sender.sendMessage(prefix() + ChatColor.RED + "You cannot ignore yourself.");
            } else if (data().isIgnoring(uuid, target.getUniqueId())) {
                sender.sendMessage(prefix() + ChatColor.RED + "You are already ignoring " + target.getName() + ".");
            } else {
                data().addIgnore(uuid, target.getUniqueId());
                sender.sendMessage(prefix() + ChatColor.GREEN + "You are now ignoring " + target.getName() + ".");
            }
            return true;
        }
    }

    private class UnignoreCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            Player target = target(sender, label, args);
            if (target == null) return true;

            UUID uuid = ((Player) sender).getUniqueId();
            // Checks the list first, so unignoring someone who is not on it gets its own reply.
            if (!data().isIgnoring(uuid, target.getUniqueId())) {
                sender.sendMessage(prefix() + ChatColor.RED + "You are not ignoring " + target.getName() + ".");
            } else {
                data().removeIgnore(uuid, target.getUniqueId());
                sender.sendMessage(prefix() + ChatColor.GREEN + "You are no longer ignoring " + target.getName() + ".");
            }
            return true;
        }
    }
}
