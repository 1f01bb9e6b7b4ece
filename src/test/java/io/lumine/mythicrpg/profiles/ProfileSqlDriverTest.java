/*
 * Boots the test server with the JSON driver swapped for MARIADB while standard error is captured.
 * It then checks that the plug-in ended disabled and that the captured output holds the premium
 * message.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythicrpg.TestServer;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** SQL storage is premium-only: with an SQL driver configured the enable stops with the premium-required message. */
class ProfileSqlDriverTest {

    @AfterAll
    static void stop() {
        // Shuts down the server booted by the test.
        TestServer.stop();
    }

    @Test
    void mariadbDriverStopsTheEnableWithThePremiumRequiredMessage() {
        // The refusal is printed to standard error, so standard error is redirected into a buffer
        // for the boot only.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            TestServer.boot(folder -> TestServer.write(folder, "plugins/MythicBukkit/config/config-rpg.yml",
                    TestServer.resource("config-rpg.yml").replace("Driver: JSON", "Driver: MARIADB")));
        } finally {
            // Restored in finally so that a failing boot does not leave later output swallowed.
            System.setErr(old);
        }
        assertFalse(Bukkit.getPluginManager().getPlugin("MythicRPG").isEnabled());
        assertTrue(err.toString().contains("Storage.Driver MARIADB requires MythicRPG Premium. Use Storage.Driver JSON or install MythicRPGPremium."), err.toString());
    }
}
