/*
 * Drives the admin commands through console lines: vanish, fly, gamemode, heal and feed. Before
 * each test Alice and Carol are made operators and Bob is not, so Bob's attempts show the
 * permission refusals.
 */
package dev.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AdminModuleTest extends PluginTest {

    @BeforeEach
    void players() throws InterruptedException {
        // Bob is left without op so the refusal for /fly can be checked with him.
        run("join Alice", "join Bob", "join Carol", "op Alice", "op Carol");
    }

    @Test
    void vanishHidesFromPlayersWithoutThePermissionUntilToggledOff() throws InterruptedException {
        run("Alice: /vanish");
        assertEquals("[PelbeRia] Vanish enabled. You are invisible.", last("Alice"));
        // The info line ends with the players the vanished one is hidden from: Carol, an operator,
        // is absent, and Dave, who joins later, is added.
        assertTrue(info("Alice").endsWith("hidden from [Bob]"));
        run("join Dave");
        assertTrue(info("Alice").endsWith("hidden from [Bob, Dave]"));

        run("Alice: /vanish");
        assertEquals("[PelbeRia] Vanish disabled. You are now visible.", last("Alice"));
        assertTrue(info("Alice").endsWith("hidden from []"));
    }

    @Test
    void flyAndGameMode() throws InterruptedException {
        run("Alice: /fly", "Alice: /gm creative Bob");
        assertTrue(info("Alice").contains("allowFlight true, flying true"));
        assertTrue(info("Bob").contains("CREATIVE"));
        assertEquals("[PelbeRia] Set Bob's gamemode to CREATIVE.", last("Alice"));

        run("Alice: /gm flying");
        assertEquals("[PelbeRia] Unknown gamemode. Use: survival, creative, adventure, spectator", last("Alice"));
        run("Bob: /fly");
        assertEquals("[PelbeRia] You do not have permission to do that.", last("Bob"));
    }

    @Test
    void healAndFeedAnotherPlayer() throws InterruptedException {
        run("hurt Bob", "Alice: /heal Bob");
        assertEquals("[PelbeRia] Healed Bob.", last("Alice"));
        // Heal restores health and fire ticks but leaves food at the 5 left by hurt; the feed that
        // follows raises food and saturation to 20.
        assertTrue(info("Bob").contains("health 20.0, food 5, saturation 0.0, fire ticks 0"));

        run("Alice: /feed Bob");
        assertEquals("[PelbeRia] You have been fed!", last("Bob"));
        assertTrue(info("Bob").contains("health 20.0, food 20, saturation 20.0"));
    }
}
