package io.lumine.mythicrpg.profiles;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** SQL storage is premium-only: with an SQL driver configured the enable stops with the premium-required message. */
class ProfileSqlDriverTest {

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    @Test
    void mariadbDriverStopsTheEnableWithThePremiumRequiredMessage() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            TestServer.boot(folder -> {
                File config = new File(folder, "plugins/MythicBukkit/config/config-rpg.yml");
                try (InputStream in = MythicRPG.class.getClassLoader().getResourceAsStream("config-rpg.yml")) {
                    Files.createDirectories(config.getParentFile().toPath());
                    Files.writeString(config.toPath(), new String(in.readAllBytes()).replace("Driver: JSON", "Driver: MARIADB"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } finally {
            System.setErr(old);
        }
        assertFalse(Bukkit.getPluginManager().getPlugin("MythicRPG").isEnabled());
        assertTrue(err.toString().contains("Storage.Driver MARIADB requires MythicRPG Premium. Use Storage.Driver JSON or install MythicRPGPremium."), err.toString());
    }
}
