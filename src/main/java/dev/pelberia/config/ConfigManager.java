package dev.pelberia.config;

import dev.pelberia.PelbeRia;

import org.bukkit.ChatColor;

/**
 * Reads config.yml through the plugin's configuration on every call, so a reload takes effect at
 * once. Messages have their '&' colour codes translated.
 */
public class ConfigManager {

    private final PelbeRia plugin;

    public ConfigManager(PelbeRia plugin) {
        this.plugin = plugin;
    }

    /**
     * Rereads config.yml from disk.
     */
    public void reload() {
        plugin.reloadConfig();
    }

    public String getPrefix() {
        return message("prefix");
    }

    public String getNoPermission() {
        return message("messages.no-permission");
    }

    public String getPlayerNotFound() {
        return message("messages.player-not-found");
    }

    public int getTpaTimeout() {
        return plugin.getConfig().getInt("teleport.tpa-timeout-seconds", 30);
    }

    public double getStartingBalance() {
        return plugin.getConfig().getDouble("economy.starting-balance", 100.0);
    }

    public int getMaxHomes() {
        return plugin.getConfig().getInt("homes.max-homes", 3);
    }

    private String message(String path) {
        return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(path, ""));
    }
}
