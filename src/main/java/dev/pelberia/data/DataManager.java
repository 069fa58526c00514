/*
 * Keeps per-player and server data in five YAML files in the plugin's data folder: homes,
 * balances, stats, the spawn point and ignore lists. Each file is loaded once into memory at
 * construction. Getters read from that copy and setters change it, and most setters write their
 * file straight away. Playtime, last-seen and join-time updates stay in memory until saveStats or
 * saveAll is called. Player entries are keyed by the UUID string, so a home's x sits at the path
 * uuid.homes.name.x.
 */
package dev.pelberia.data;

import dev.pelberia.PelbeRia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DataManager {

    private final PelbeRia plugin;
    private File homesFile;
    private File economyFile;
    private File statsFile;
    private File teleportFile;
    private File socialFile;
    /**
     * In-memory copies: every read and write goes through these, and the disk only changes on
     * save.
     */
    private FileConfiguration homesData;
    private FileConfiguration economyData;
    private FileConfiguration statsData;
    private FileConfiguration teleportData;
    private FileConfiguration socialData;

    public DataManager(PelbeRia plugin) {
        this.plugin = plugin;
        initFiles();
    }

    private void initFiles() {
        File dataFolder = plugin.getDataFolder();
        // Creates the data folder so that later saves have a directory to write into.
        if (!dataFolder.exists()) dataFolder.mkdirs();

        homesFile = new File(dataFolder, "homes.yml");
        economyFile = new File(dataFolder, "economy.yml");
        statsFile = new File(dataFolder, "stats.yml");
        teleportFile = new File(dataFolder, "teleport.yml");
        socialFile = new File(dataFolder, "social.yml");

        // A file that does not exist yet loads as an empty configuration, so the first startup
        // works without any files.
        homesData = YamlConfiguration.loadConfiguration(homesFile);
        economyData = YamlConfiguration.loadConfiguration(economyFile);
        statsData = YamlConfiguration.loadConfiguration(statsFile);
        teleportData = YamlConfiguration.loadConfiguration(teleportFile);
        socialData = YamlConfiguration.loadConfiguration(socialFile);
    }

    public void saveAll() {
        save(homesData, homesFile);
        save(economyData, economyFile);
        save(statsData, statsFile);
        save(teleportData, teleportFile);
        save(socialData, socialFile);
    }

    /**
     * Write failures are logged and swallowed, so callers never see an exception and the in-memory
     * data stays changed.
     */
    private void save(FileConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save " + file.getName() + ": " + e.getMessage());
        }
    }

    // === HOMES ===

    public void setHome(UUID uuid, String name, Location location) {
        // The home name is one path segment under the player's homes section, and setting the same
        // name again overwrites that home.
        String path = uuid.toString() + ".homes." + name;
        // The world is stored by name, so getHome can only rebuild the location while a world of
        // that name is loaded.
        homesData.set(path + ".world", location.getWorld().getName());
        homesData.set(path + ".x", location.getX());
        homesData.set(path + ".y", location.getY());
        homesData.set(path + ".z", location.getZ());
        homesData.set(path + ".yaw", location.getYaw());
        homesData.set(path + ".pitch", location.getPitch());
        save(homesData, homesFile);
    }

    public Location getHome(UUID uuid, String name) {
        String path = uuid.toString() + ".homes." + name;
        // An unknown player or home name gives null.
        if (!homesData.contains(path)) return null;
        String worldName = homesData.getString(path + ".world");
        World world = plugin.getServer().getWorld(worldName);
        // A world that is not loaded also gives null, the same result as a missing home.
        if (world == null) return null;
        double x = homesData.getDouble(path + ".x");
        double y = homesData.getDouble(path + ".y");
        double z = homesData.getDouble(path + ".z");
        // Yaw and pitch are saved from floats but read back as doubles and narrowed.
        float yaw = (float) homesData.getDouble(path + ".yaw");
        float pitch = (float) homesData.getDouble(path + ".pitch");
        return new Location(world, x, y, z, yaw, pitch);
    }

    public void deleteHome(UUID uuid, String name) {
        // Setting the section to null removes the whole home entry, and deleting a name that does
        // not exist still rewrites the file.
        homesData.set(uuid.toString() + ".homes." + name, null);
        save(homesData, homesFile);
    }

    public Set<String> getHomeNames(UUID uuid) {
        // Returns an empty set for a player with no homes section, rather than null.
        if (!homesData.contains(uuid.toString() + ".homes")) return new HashSet<>();
        // Only direct children are returned, so each key is one home name. For example, homes base
        // and mine give a count of 2.
        return homesData.getConfigurationSection(uuid.toString() + ".homes").getKeys(false);
    }

    public int getHomeCount(UUID uuid) {
        return getHomeNames(uuid).size();
    }

    // === ECONOMY ===

    public double getBalance(UUID uuid) {
        // A player with no stored entry reads as the configured starting balance, and nothing is
        // written until a setter runs.
        double defaultBal = plugin.getConfigManager().getStartingBalance();
        return economyData.getDouble(uuid.toString() + ".balance", defaultBal);
    }

    public void setBalance(UUID uuid, double amount) {
        economyData.set(uuid.toString() + ".balance", amount);
        save(economyData, economyFile);
    }

    public void addBalance(UUID uuid, double amount) {
        // Read-modify-write on the stored value. For example, a balance of 100 plus 25 stores 125
        // and saves the file.
        setBalance(uuid, getBalance(uuid) + amount);
    }

    public void removeBalance(UUID uuid, double amount) {
        // The result is clamped at zero: a balance of 10 minus 25 stores 0 rather than -15, so
        // removing more than the balance just empties it.
        setBalance(uuid, Math.max(0, getBalance(uuid) - amount));
    }

    // === STATS ===

    public long getPlaytime(UUID uuid) {
        return statsData.getLong(uuid.toString() + ".playtime", 0L);
    }

    /**
     * Adds ticks to the stored total without saving; the change reaches disk on saveStats or
     * saveAll.
     */
    public void addPlaytime(UUID uuid, long ticks) {
        statsData.set(uuid.toString() + ".playtime", getPlaytime(uuid) + ticks);
    }

    public int getKills(UUID uuid) {
        return statsData.getInt(uuid.toString() + ".kills", 0);
    }

    public void addKill(UUID uuid) {
        // Kills and deaths save on every increment, unlike playtime and the timestamps.
        statsData.set(uuid.toString() + ".kills", getKills(uuid) + 1);
        save(statsData, statsFile);
    }

    public int getDeaths(UUID uuid) {
        return statsData.getInt(uuid.toString() + ".deaths", 0);
    }

    public void addDeath(UUID uuid) {
        statsData.set(uuid.toString() + ".deaths", getDeaths(uuid) + 1);
        save(statsData, statsFile);
    }

    /**
     * Last-seen and join times, like playtime, change only the in-memory copy until saveStats or
     * saveAll runs.
     */
    public void setLastSeen(UUID uuid, long time) {
        statsData.set(uuid.toString() + ".lastSeen", time);
    }

    public void setJoinTime(UUID uuid, long time) {
        statsData.set(uuid.toString() + ".joinTime", time);
    }

    public long getJoinTime(UUID uuid) {
        return statsData.getLong(uuid.toString() + ".joinTime", 0L);
    }

    public void saveStats() {
        save(statsData, statsFile);
    }

    // === TELEPORT ===

    public void setSpawn(Location location) {
        // The spawn is one server-wide entry, not one per player, stored in the same field layout
        // as a home.
        teleportData.set("spawn.world", location.getWorld().getName());
        teleportData.set("spawn.x", location.getX());
        teleportData.set("spawn.y", location.getY());
        teleportData.set("spawn.z", location.getZ());
        teleportData.set("spawn.yaw", location.getYaw());
        teleportData.set("spawn.pitch", location.getPitch());
        save(teleportData, teleportFile);
    }

    public Location getSpawn() {
        // Returns null when no spawn has been set or when its world is not loaded.
        if (!teleportData.contains("spawn")) return null;
        String worldName = teleportData.getString("spawn.world");
        World world = plugin.getServer().getWorld(worldName);
        if (world == null) return null;
        double x = teleportData.getDouble("spawn.x");
        double y = teleportData.getDouble("spawn.y");
        double z = teleportData.getDouble("spawn.z");
        float yaw = (float) teleportData.getDouble("spawn.yaw");
        float pitch = (float) teleportData.getDouble("spawn.pitch");
        return new Location(world, x, y, z, yaw, pitch);
    }

    // === SOCIAL ===

    public boolean isIgnoring(UUID uuid, UUID target) {
        // Ignore lists hold target UUIDs as strings. A player with no list reads as an empty one,
        // so nobody is ignored.
        List<String> ignored = socialData.getStringList(uuid.toString() + ".ignoring");
        return ignored.contains(target.toString());
    }

    public void addIgnore(UUID uuid, UUID target) {
        // Works on a fresh copy and writes it back with set. The contains check keeps each target
        // listed once and skips the save when nothing changes.
        List<String> ignored = new ArrayList<>(socialData.getStringList(uuid.toString() + ".ignoring"));
        if (!ignored.contains(target.toString())) {
            ignored.add(target.toString());
            socialData.set(uuid.toString() + ".ignoring", ignored);
            save(socialData, socialFile);
        }
    }

    public void removeIgnore(UUID uuid, UUID target) {
        List<String> ignored = new ArrayList<>(socialData.getStringList(uuid.toString() + ".ignoring"));
        // Removing a target that is not listed leaves the list as it was but still writes and
        // saves it. For a player with no list, this stores an empty list.
        ignored.remove(target.toString());
        socialData.set(uuid.toString() + ".ignoring", ignored);
        save(socialData, socialFile);
    }
}
