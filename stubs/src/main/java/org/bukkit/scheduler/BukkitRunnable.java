// Stand-in for the Bukkit API: a task run by the server's scheduler after a number of ticks.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {

    private Server server;

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        server = plugin.getServer();
        server.schedule(this, delay);
        return this;
    }

    @Override
    public void cancel() {
        server.cancel(this);
    }
}
