/*
 * Runs the economy commands from start to finish, then restarts the plug-in to check that the
 * balances were written to disk and read back.
 */
package dev.pelberia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EconomyModuleTest extends PluginTest {

    @Test
    void paymentsAndAdminChangesMoveMoneyAndAreKept() throws Exception {
        run("join Alice", "join Bob", "Alice: /balance");
        // A new player starts with the configured starting balance, 100 by default in
        // ConfigManager.
        assertEquals("[PelbeRia] Your balance: 100.00", last("Alice"));

        run("Alice: /pay Bob 30", "Bob: /bal");
        assertEquals("[PelbeRia] Your balance: 130.00", last("Bob"));
        // After paying 30, Alice holds 70.00, so 70.01 is just over what she has.
        run("Alice: /pay Bob 70.01");
        assertEquals("[PelbeRia] Insufficient funds.", last("Alice"));
        run("Alice: /pay Bob ten");
        assertEquals("[PelbeRia] Invalid amount.", last("Alice"));

        run("eco give Bob 20");
        assertEquals("[PelbeRia] Bob's balance is now 150.00.", last("console"));
        // Taking 1000 from 150 stops at 0.00 rather than going negative.
        run("eco take Bob 1000");
        assertEquals("[PelbeRia] Bob's balance is now 0.00.", last("console"));
        run("eco set Bob 42.5");
        assertEquals("[PelbeRia] Bob's balance is now 42.50.", last("console"));
        run("eco give Bob -1");
        assertEquals("[PelbeRia] Invalid amount.", last("console"));
        run("Alice: /eco give Alice 5");
        assertEquals("[PelbeRia] You do not have permission to do that.", last("Alice"));

        restart();
        run("balance Bob", "balance Alice");
        // The second-to-last console line is the reply to "balance Bob"; the last is the reply to
        // "balance Alice".
        assertEquals("[PelbeRia] Bob's balance: 42.50", told("console").get(told("console").size() - 2));
        assertEquals("[PelbeRia] Alice's balance: 70.00", last("console"));
    }
}
