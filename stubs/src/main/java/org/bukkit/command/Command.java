// Stand-in for the Bukkit API: a command declared in plugin.yml, with its usage, aliases and executor.
package org.bukkit.command;

import java.util.List;

public class Command {

    private final String name;
    private final String usage;
    private final List<String> aliases;
    private CommandExecutor executor;

    public Command(String name, String usage, List<String> aliases) {
        this.name = name;
        this.usage = usage;
        this.aliases = aliases;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean isNamed(String label) {
        return name.equals(label) || aliases.contains(label);
    }

    /** Without an executor, or when it returns false, the sender gets the usage. */
    public void execute(CommandSender sender, String label, String[] args) {
        if (executor == null || !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }
}
