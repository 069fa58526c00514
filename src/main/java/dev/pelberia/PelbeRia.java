/*
 * Boots the plugin. On enable it writes the default config if it is absent, builds the config,
 * data and module managers, then registers and enables six feature modules. Modules reach the
 * managers through the static instance or the getters, so the managers are built before any module
 * is constructed. On disable it stops the modules first and then writes every data file.
 */
package dev.pelberia;

import dev.pelberia.config.ConfigManager;
import dev.pelberia.data.DataManager;
import dev.pelberia.modules.ModuleManager;
import dev.pelberia.modules.admin.AdminModule;
import dev.pelberia.modules.economy.EconomyModule;
import dev.pelberia.modules.homes.HomesModule;
import dev.pelberia.modules.social.SocialModule;
import dev.pelberia.modules.stats.StatsModule;
import dev.pelberia.modules.teleport.TeleportModule;

import org.bukkit.plugin.java.JavaPlugin;

public class PelbeRia extends JavaPlugin {

    private static PelbeRia instance;
    private ConfigManager configManager;
    private DataManager dataManager;
    private ModuleManager moduleManager;

    @Override
    public void onEnable() {
        // Set first so that anything running during startup can already reach the plugin through
        // getInstance.
        instance = this;

        // Copies the bundled config.yml into the data folder only when none exists there, before
        // ConfigManager reads it.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        dataManager = new DataManager(this);
        moduleManager = new ModuleManager(this);

        registerModules();

        getLogger().info("PelbeRia v" + getDescription().getVersion() + " enabled.");
        getLogger().info("Loaded " + moduleManager.getEnabledModuleCount() + " modules.");
    }

    @Override
    public void onDisable() {
        // The null checks cover an enable that failed before the managers were built.
        if (moduleManager != null) {
            // Modules stop before the files are written, so anything a module stores while
            // stopping is included in the save.
            moduleManager.disableAll();
        }
        if (dataManager != null) {
            dataManager.saveAll();
        }
        getLogger().info("PelbeRia disabled. Goodbye!");
    }

    private void registerModules() {
        moduleManager.register(new HomesModule(this));
        moduleManager.register(new EconomyModule(this));
        moduleManager.register(new TeleportModule(this));
        moduleManager.register(new SocialModule(this));
        moduleManager.register(new AdminModule(this));
        moduleManager.register(new StatsModule(this));

        // Enables the modules only after all six are registered.
        moduleManager.enableAll();
    }

    public static PelbeRia getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }
}
