package dev.pelberia;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a new folder and loads the plug-in from plugin.yml, as the console
 * host does; tests then type console lines and read what each sender was told.
 */
abstract class PluginTest {

    @TempDir
    Path folder;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder.toFile());
        server.load(getClass().getClassLoader());
    }

    void run(String... lines) throws InterruptedException {
        for (String line : lines) {
            server.handle(line);
        }
    }

    /** What NAME ("console" for the console) was told, colour codes stripped. */
    List<String> told(String name) {
        CommandSender sender = name.equals("console") ? server.console : server.getPlayerExact(name);
        return sender.messages.stream().map(ChatColor::stripColor).toList();
    }

    String last(String name) {
        List<String> messages = told(name);
        return messages.get(messages.size() - 1);
    }

    /** The `info` line for a player. */
    String info(String name) throws InterruptedException {
        run("info " + name);
        return last("console");
    }

    /** Disables the plug-in, as a server stop does, and loads it again from its data files. */
    void restart() throws Exception {
        server.disable();
        server.load(getClass().getClassLoader());
    }

    File dataFile(String name) {
        return folder.resolve("plugins/PelbeRia/" + name).toFile();
    }

    PelbeRia plugin() {
        return PelbeRia.getInstance();
    }
}
