/*
 * Takes one player through sethome, home, homes and delhome and the limit of three homes, then
 * restarts to check that the homes were kept.
 */
package dev.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HomesModuleTest extends PluginTest {

    @Test
    void homesAreSetUsedListedDeletedLimitedAndKept() throws Exception {
        run("join Alice", "move Alice world 10 70 10", "Alice: /sethome", "move Alice world 20 70 20", "Alice: /sethome mine",
                "Alice: /home");
        // The bare /home goes to the unnamed home at 10 70 10, not to mine.
        assertTrue(info("Alice").contains("world 10.0 70.0 10.0"));
        run("Alice: /homes");
        assertEquals("[PelbeRia] Homes (2/3): home, mine", last("Alice"));

        run("Alice: /delhome mine", "Alice: /home mine");
        assertEquals("[PelbeRia] Home mine not found.", last("Alice"));

        run("Alice: /sethome b", "Alice: /sethome c", "Alice: /sethome d");
        assertEquals("[PelbeRia] You can only have 3 homes.", last("Alice"));
        // c already exists, so setting it again passes even with three homes held.
        run("Alice: /sethome c");
        assertEquals("[PelbeRia] Home c set.", last("Alice"));

        restart();
        run("Alice: /homes");
        assertEquals("[PelbeRia] Homes (3/3): home, b, c", last("Alice"));
    }
}
