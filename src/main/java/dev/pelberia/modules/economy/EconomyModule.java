/*
 * Serves the balance, pay and eco commands over balances kept by DataManager. onEnable binds one
 * executor per command, then marks the module enabled. Each executor checks the permission first,
 * then finds an online player by exact name, then checks the amount through parseAmount, and only
 * then calls DataManager. Replies begin with the configured prefix, and every amount shown goes
 * through format, so it has two decimals.
 */
package dev.pelberia.modules.economy;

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

/**
 * Balances, payments between players and admin changes. DataManager keeps the balances in
 * economy.yml and saves on every change.
 */
public class EconomyModule implements Module {

    private final PelbeRia plugin;
    private boolean enabled = false;

    public EconomyModule(PelbeRia plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "economy";
    }

    @Override
    public void onEnable() {
        // The three bindings come before enabled is set, so if one of them throws, ModuleManager
        // logs it and this module counts as disabled.
        plugin.getCommand("balance").setExecutor(new BalanceCommand());
        plugin.getCommand("pay").setExecutor(new PayCommand());
        plugin.getCommand("eco").setExecutor(new EcoCommand());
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
     * String.format uses the default locale, so the decimal separator follows it; 42.5 prints as
     * 42.50 where the separator is a dot.
     */
    private static String format(double amount) {
        return String.format("%.2f", amount);
    }

    /**
     * NaN when the text is not a number, so that every amount check refuses it.
     */
    private static double parseAmount(String text) {
        try {
            // Text such as "30" or "70.01" parses; "ten" throws and becomes NaN.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private class BalanceCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            if (!sender.hasPermission("pelberia.economy.balance")) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }

            Player target;
            // A given name takes priority even when a player sends the command, so a player with
            // this permission can look up any online player.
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

            // Compares the found player with the sender, so Alice typing "/balance Alice" still
            // sees "Your balance".
            String owner = target.equals(sender) ? "Your balance" : target.getName() + "'s balance";
            sender.sendMessage(prefix() + ChatColor.GOLD + owner + ": " + ChatColor.YELLOW + format(data().getBalance(target.getUniqueId())));
            return true;
        }
    }

    private class PayCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // The negated pattern leaves player bound for the rest of the method once the sender
            // is known to be a Player.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Only players can use this command.");
                return true;
            }
            if (!player.hasPermission("pelberia.economy.pay")) {
                player.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }
            if (args.length < 2) {
                player.sendMessage(prefix() + ChatColor.RED + "Usage: /pay <player> <amount>");
                return true;
            }
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                player.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                return true;
            }
            if (target.equals(player)) {
                player.sendMessage(prefix() + ChatColor.RED + "You cannot pay yourself.");
                return true;
            }
            double amount = parseAmount(args[1]);
            // Written as !(amount > 0) rather than amount <= 0, so NaN, for which every comparison
            // is false, is refused along with zero and negative amounts.
            if (!(amount > 0)) {
                player.sendMessage(prefix() + ChatColor.RED + "Invalid amount.");
                return true;
            }
            // Paying the whole balance is allowed: with 70.00 held, 70 passes and 70.01 is
            // refused.
            if (amount > data().getBalance(player.getUniqueId())) {
                player.sendMessage(prefix() + ChatColor.RED + "Insufficient funds.");
                return true;
            }

            // Because of the check just above, the removal takes the full amount and the clamp at
            // zero never applies. The debit and the credit are two separate DataManager calls.
            data().removeBalance(player.getUniqueId(), amount);
            data().addBalance(target.getUniqueId(), amount);
            player.sendMessage(prefix() + ChatColor.GREEN + "Paid " + format(amount) + " to " + target.getName() + ".");
            target.sendMessage(prefix() + ChatColor.GREEN + "Received " + format(amount) + " from " + player.getName() + ".");
            return true;
        }
    }

    private class EcoCommand implements CommandExecutor {
        @Override
        public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
            // Needs only a CommandSender with the permission, so the console can use it too.
            if (!sender.hasPermission("pelberia.economy.admin")) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getNoPermission());
                return true;
            }
            String usage = prefix() + ChatColor.RED + "Usage: /eco <give|take|set> <player> <amount>";
            if (args.length < 3) {
                sender.sendMessage(usage);
                return true;
            }
            // The player is looked up before the action word is checked, so "/eco bogus Nobody 5"
            // reports a missing player, not the usage.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(prefix() + plugin.getConfigManager().getPlayerNotFound());
                return true;
            }
            double amount = parseAmount(args[2]);
            // Uses >= so zero passes and set can empty a balance, while NaN and negatives such as
            // "give Bob -1" are refused.
            if (!(amount >= 0)) {
                sender.sendMessage(prefix() + ChatColor.RED + "Invalid amount.");
                return true;
            }

            UUID uuid = target.getUniqueId();
            // take clamps at zero, as removeBalance does.
            switch (args[0].toLowerCase()) {
                // The action word is lowercased first, so GIVE and Give also match.
                case "give" -> data().addBalance(uuid, amount);
                case "take" -> data().removeBalance(uuid, amount);
                case "set" -> data().setBalance(uuid, amount);
                // An unknown action returns before the confirmation, so no balance is printed for
                // it.
                default -> {
                    sender.sendMessage(usage);
                    return true;
                }
            }
            // Reads the balance back from DataManager, so the reply shows the stored result, for
            // example 0.00 after taking 1000 from 150.
            sender.sendMessage(prefix() + ChatColor.GREEN + target.getName() + "'s balance is now " + format(data().getBalance(uuid)) + ".");
            return true;
        }
    }
}
