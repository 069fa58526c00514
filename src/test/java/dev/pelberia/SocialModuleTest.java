/*
 * Checks that /ignore hides a player's chat only from the one ignoring, that the ignore is still
 * in force after a restart, and that /unignore lets the chat through again.
 */
package dev.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SocialModuleTest extends PluginTest {

    @Test
    void chatFromAnIgnoredPlayerIsHiddenUntilUnignored() throws Exception {
        run("join Alice", "join Bob", "join Carol", "Bob: /ignore Alice", "Alice: hello");
        assertEquals("[PelbeRia] You are now ignoring Alice.", last("Bob"));
        // Carol ignores nobody, so she still receives the line.
        assertEquals("<Alice> hello", last("Carol"));

        restart();
        run("Bob: /ignore Alice");
        assertEquals("[PelbeRia] You are already ignoring Alice.", last("Bob"));
        run("Bob: /unignore Alice", "Alice: again");
        assertEquals("<Alice> again", last("Bob"));
    }
}
