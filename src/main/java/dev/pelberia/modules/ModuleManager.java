package dev.pelberia.modules;

import dev.pelberia.PelbeRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the modules in registration order. A module whose onEnable throws is logged and stays
 * disabled, and the others still start.
 */
public class ModuleManager {

    private final PelbeRia plugin;
    private final List<Module> modules = new ArrayList<>();

    public ModuleManager(PelbeRia plugin) {
        this.plugin = plugin;
    }

    public void register(Module module) {
        modules.add(module);
    }

    public void enableAll() {
        for (Module module : modules) {
            try {
                module.onEnable();
            } catch (RuntimeException e) {
                plugin.getLogger().severe("Failed to enable module " + module.getName() + ": " + e);
            }
        }
    }

    /**
     * Stops only the modules that are enabled.
     */
    public void disableAll() {
        for (Module module : modules) {
            if (module.isEnabled()) {
                module.onDisable();
            }
        }
    }

    public List<Module> getModules() {
        return modules;
    }

    public int getEnabledModuleCount() {
        return (int) modules.stream().filter(Module::isEnabled).count();
    }
}
