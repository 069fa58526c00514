/*
 * Drives /spawn, /setspawn, /back and the TPA commands through console lines, then checks each
 * player's position through the info line and the last message each received. Each test starts
 * with Alice as an op and Bob at 7 64 7 in world, so any move Bob makes to the spawn shows up in
 * his position.
 */
package dev.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TeleportModuleTest extends PluginTest {

    @BeforeEach
    void players() throws InterruptedException {
        run("join Alice", "join Bob", "op Alice", "move Bob world 7 64 7");
    }

    @Test
    void spawnGoesToTheSetSpawnAndThenCoolsDown() throws InterruptedException {
        run("move Alice world 10 70 10", "Alice: /setspawn", "Bob: /spawn");
        // Bob lands exactly where Alice stood when she set the spawn.
        assertTrue(info("Bob").contains("world 10.0 70.0 10.0"));

        run("Bob: /spawn");
        // A second use straight after the first is refused by the cooldown.
        assertEquals("[PelbeRia] Please wait 5s before using /spawn again.", last("Bob"));
        run("Bob: /setspawn");
        assertEquals("[PelbeRia] You do not have permission to do that.", last("Bob"));
    }

    @Test
    void backReturnsToWhereThePlayerDied() throws InterruptedException {
        run("move Bob nether 5 5 5", "kill Bob");
        // The death respawns Bob at the world spawn, 0 64 0, and /back then takes him to the
        // nether point where he died.
        assertTrue(info("Bob").contains("world 0.0 64.0 0.0"));
        run("Bob: /back");
        assertTrue(info("Bob").contains("nether 5.0 5.0 5.0"));
    }

    @Test
    void acceptedRequestsMoveTheRightPlayer() throws InterruptedException {
        run("Bob: /tpa Alice", "Alice: /tpaccept");
        assertEquals("[PelbeRia] Teleported to Alice.", last("Bob"));
        // Alice never moved from her join point at the world spawn, so Bob ends at 0 64 0.
        assertTrue(info("Bob").contains("world 0.0 64.0 0.0"));

        run("move Alice world 3 64 3", "Alice: /tpahere Bob", "Bob: /tpaccept");
        assertTrue(info("Bob").contains("world 3.0 64.0 3.0"));
        assertEquals("[PelbeRia] Bob has teleported to you.", last("Alice"));
    }

    @Test
    void deniedAndExpiredRequestsAreUsedUp() throws Exception {
        run("Bob: /tpa Alice", "Alice: /tpdeny");
        assertEquals("[PelbeRia] Alice denied your TPA request.", last("Bob"));
        run("Alice: /tpaccept");
        assertEquals("[PelbeRia] No pending TPA request.", last("Alice"));

        Path config = dataFile("config.yml").toPath();
        // The timeout in the written config is lowered to one second, so after the reload the
        // request expires within a one-second wait.
        Files.writeString(config, Files.readString(config).replace("tpa-timeout-seconds: 30", "tpa-timeout-seconds: 1"));
        run("core reload", "Bob: /tpa Alice", "wait 1");
        assertEquals("[PelbeRia] Your TPA request to Alice expired.", last("Bob"));
        assertEquals("[PelbeRia] TPA request from Bob expired.", last("Alice"));
        run("Alice: /tpaccept");
        assertEquals("[PelbeRia] No pending TPA request.", last("Alice"));
    }

    @Test
    void theConsoleCannotTeleport() throws InterruptedException {
        run("spawn");
        assertEquals("[PelbeRia] Only players can use this command.", last("console"));
    }
}
