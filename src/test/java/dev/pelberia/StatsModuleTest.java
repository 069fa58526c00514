/*
 * Checks the per-player kill, death and playtime counts, both as /stats prints them and as the
 * data manager stores them.
 */
package dev.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StatsModuleTest extends PluginTest {

    @Test
    void killsAndDeathsAreCounted() throws InterruptedException {
        // A kill line names the victim and then the killer, so Bob dies by Alice; "stats Alice"
        // has no colon and runs at the console.
        run("join Alice", "join Bob", "kill Bob Alice", "stats Alice", "Bob: /stats");
        assertEquals(List.of("[PelbeRia] Stats of Alice:", "  Playtime: 0h 0m", "  Kills: 1", "  Deaths: 0"), told("console"));
        assertEquals(List.of("[PelbeRia] Stats of Bob:", "  Playtime: 0h 0m", "  Kills: 0", "  Deaths: 1"), told("Bob"));
    }

    @Test
    void playtimeGrowsOverSessionsEndedByQuitAndByShutdown() throws Exception {
        run("join Alice", "join Bob");
        UUID alice = server.getPlayerExact("Alice").getUniqueId();
        UUID bob = server.getPlayerExact("Bob").getUniqueId();
        run("wait 1", "quit Bob");
        assertTrue(plugin().getDataManager().getPlaytime(bob) >= 20);
        // Alice's session is still open, so nothing is stored for her until the restart ends it.
        assertEquals(0, plugin().getDataManager().getPlaytime(alice));

        restart();
        assertTrue(plugin().getDataManager().getPlaytime(alice) >= 20);
        assertTrue(plugin().getDataManager().getPlaytime(bob) >= 20);
    }
}
