/*
 * Checks the plug-in core. On enable, the six modules are listed in registration order, and on
 * disable the data files are written. The core subcommands answer, and a reload picks up an edited
 * prefix. ModuleManager keeps a module that fails to start disabled while the others start.
 */
package dev.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pelberia.modules.Module;
import dev.pelberia.modules.ModuleManager;
import dev.pelberia.modules.stats.StatsModule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CoreTest extends PluginTest {

    @Test
    void enableListsSixModulesAndDisableSavesTheDataFiles() throws Exception {
        assertTrue(dataFile("config.yml").exists());
        run("core modules");
        // The list follows ModuleManager's registration order and shows each module as enabled.
        assertEquals(List.of("[PelbeRia] Loaded Modules:", "  - homes ENABLED", "  - economy ENABLED", "  - teleport ENABLED",
                "  - social ENABLED", "  - admin ENABLED", "  - stats ENABLED"), told("console"));

        // server.disable runs the plug-in's shutdown, after which each module's data file must
        // exist.
        server.disable();
        for (String file : List.of("homes.yml", "economy.yml", "stats.yml", "teleport.yml", "social.yml")) {
            assertTrue(dataFile(file).exists(), file);
        }
    }

    @Test
    void coreSubcommandsAndReload() throws Exception {
        run("core", "core version", "core bogus");
        assertEquals(List.of("[PelbeRia] PelbeRia v1.0.0", "Commands: /core reload | /core modules | /core version",
                "[PelbeRia] PelbeRia v1.0.0", "Running on PelbeRia stand-in server 1.0.0",
                "[PelbeRia] Unknown subcommand. Use: reload, modules, version"), told("console"));

        Path config = dataFile("config.yml").toPath();
        // Edits the prefix text in config.yml on disk; after core reload, the next reply and a
        // later refusal to Bob both use the new prefix.
        Files.writeString(config, Files.readString(config).replace("&6PelbeRia", "&6Server"));
        run("core reload");
        assertEquals("[Server] Configuration reloaded.", last("console"));

        run("join Bob", "Bob: /core");
        assertEquals("[Server] You do not have permission to do that.", last("Bob"));
    }

    @Test
    void aModuleThatFailsToStartStaysDisabledAndTheOthersStart() {
        // An anonymous StatsModule whose onEnable throws, so its enabled flag never becomes true;
        // its onDisable throws AssertionError, so the test fails if disableAll calls it.
        Module broken = new StatsModule(plugin()) {
            @Override
            public void onEnable() {
                throw new IllegalStateException("broken");
            }

            @Override
            public void onDisable() {
                throw new AssertionError("a disabled module is not stopped");
            }
        };
        Module stats = new StatsModule(plugin());
        ModuleManager manager = new ModuleManager(plugin());
        manager.register(broken);
        manager.register(stats);

        manager.enableAll();
        assertFalse(broken.isEnabled());
        assertTrue(stats.isEnabled());
        // Only the working stats module counts as enabled.
        assertEquals(1, manager.getEnabledModuleCount());

        // disableAll passes over the broken module; the test gets past this line only if its
        // onDisable was not called.
        manager.disableAll();
        assertFalse(stats.isEnabled());
    }
}
