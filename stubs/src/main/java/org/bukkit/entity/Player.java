// Stand-in for the Bukkit API: an online player and the state the plug-in reads and changes.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends CommandSender {

    private final Server server;
    private final UUID uuid;
    private final Set<UUID> hidden = new HashSet<>();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private boolean op;
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private int foodLevel = 20;
    private float saturation = 5;
    private int fireTicks;
    private boolean allowFlight;
    private boolean flying;
    private Player killer;

    /** The UUID comes from the name, so a player who joins again, or after a restart, keeps it. */
    public Player(Server server, String name, Location location) {
        super(name);
        this.server = server;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        // An op passes every check here, even for a permission declared with default: false, which
        // Bukkit denies to ops unless it is set for them.
        return op || server.isDefaultPermission(permission);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    /**
     * No teleport event is fired and the move always succeeds, where Bukkit first calls a
     * cancellable PlayerTeleportEvent.
     */
    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    public void hidePlayer(JavaPlugin plugin, Player player) {
        hidden.add(player.getUniqueId());
    }

    public void showPlayer(JavaPlugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // The argument is ignored here; the same fixed max health of 20 always comes back.
        return maxHealth;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /** The console's `info` line: where the player is, its state, and who cannot see it. */
    public String describe(Collection<Player> online) {
        String hiddenFrom = online.stream().filter(other -> !other.canSee(this))
                .map(Player::getName).collect(Collectors.joining(", "));
        return getName() + ": " + location + ", " + gameMode + ", health " + health + ", food " + foodLevel
                + ", saturation " + saturation + ", fire ticks " + fireTicks + ", allowFlight " + allowFlight
                + ", flying " + flying + ", hidden from [" + hiddenFrom + "]";
    }
}
