// Stand-in for the Bukkit API: whoever runs commands; every message it gets is kept and printed.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public abstract class CommandSender {

    public final List<String> messages = new ArrayList<>();
    private final String name;

    protected CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public abstract boolean hasPermission(String permission);
}
