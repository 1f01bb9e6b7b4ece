/*
 * Owns one running server for the whole test JVM, kept in static fields behind synchronized get,
 * boot and stop. It offers helpers that drive the server the way a player or the console would.
 * Join and quit wait for the plug-in's asynchronous work: join polls until a profile is active,
 * and quit waits for the released-data event. type measures a sender's message history before and
 * after a command, so a test sees only the new lines. await polls every 20 ms for up to 10 seconds
 * and fails the test on timeout.
 */
package io.lumine.mythicrpg;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythicrpg.api.events.PlayerDataReleasedEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.host.ServerMain;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Boots the server stand-in with the skill-engine stand-in and this plug-in exactly as the start does
 * (ServerMain.start on a fresh server folder), and lets tests join players and type lines.
 * One server is shared by the test classes; boot(prepare) starts a fresh one with files written first,
 * and a class that does so calls stop() when it is done, so the next get() boots the plain one again.
 */
public final class TestServer {
    /**
     * Both fields are replaced together by boot. folder is read without locking, and it keeps the
     * last run directory after stop, but folder() calls get() first and so boots a new server
     * before answering.
     */
    private static Server server;
    private static File folder;

    private TestServer() {
    }

    public static synchronized Server get() {
        return server != null ? server : boot(null);
    }

    /** Stops the running server and boots a new one in a new folder; prepare may write files there first. */
    public static synchronized Server boot(Consumer<File> prepare) {
        // Stopping first means at most one server runs at a time. Each boot gets a new temporary
        // directory under target, so runs never share files.
        stop();
        try {
            Files.createDirectories(Path.of("target"));
            folder = Files.createTempDirectory(Path.of("target"), "run").toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (prepare != null) {
            // prepare runs before start, so files it writes, such as extra packs, are present when
            // the plug-in loads.
            prepare.accept(folder);
        }
        server = ServerMain.start(folder);
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    public static File folder() {
        get();
        return folder;
    }

    /** Joins the player and waits until the plug-in attached an active profile. */
    public static Player join(String name) {
        Player player = get().join(name);
        // join can return before the profile is attached, so the profile is polled rather than
        // read once.
        await(() -> profile(player) != null);
        return player;
    }

    /** Quits the player and waits until the plug-in saved and released the data, as before a rejoin. */
    public static void quit(String name) {
        // The offline-mode UUID is derived from the name, because only the name is at hand here.
        // It must equal the id that the released event reports.
        UUID id = Server.offlineId(name);
        // A thread-safe list is needed because the released event fires asynchronously, on another
        // thread than the one polling here.
        List<UUID> released = new CopyOnWriteArrayList<>();
        // The subscription is made before quitting, so an event fired right away cannot be missed.
        Terminable sub = Events.subscribe(PlayerDataReleasedEvent.class).handler(e -> released.add(e.getPlayerId()));
        get().quit(name);
        await(() -> released.contains(id));
        sub.terminate();
    }

    public static Profile profile(Player player) {
        ProfileWrapper wrapper = MythicRPG.inst().getProfileManager().getProfile(player);
        // Returns null when the player has no wrapper or no active profile; join polls for exactly
        // this.
        return wrapper == null ? null : wrapper.getActiveProfile().orElse(null);
    }

    /** Types a line as the sender and returns what the sender was shown meanwhile. */
    public static List<String> type(CommandSender sender, String line) {
        // Example: a sender who had seen 4 lines and is shown 2 more during the command gets
        // subList(4, 6), a view into the sender's history.
        int before = seen(sender).size();
        get().dispatchCommand(sender, line.startsWith("/") ? line.substring(1) : line);
        List<String> all = seen(sender);
        return all.subList(before, all.size());
    }

    public static List<String> console(String line) {
        return type(get().getConsoleSender(), line);
    }

    public static List<String> seen(CommandSender sender) {
        // Any sender that is not a player is cast to ConsoleCommandSender, so any other sender
        // type fails with a ClassCastException.
        return sender instanceof Player p ? p.seen() : ((ConsoleCommandSender) sender).seen();
    }

    public static String text(List<String> lines) {
        return String.join("\n", lines);
    }

    /** Writes a text file under the folder (parents made), e.g. a pack file before boot. */
    public static void write(File folder, String path, String text) {
        write(new File(folder, path), text);
    }

    public static void write(File file, String text) {
        try {
            // createDirectories does nothing when the parent already exists, so writing into an
            // existing pack folder works too.
            Files.createDirectories(file.getParentFile().toPath());
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A bundled resource of the plug-in as text (e.g. a config file to write changed). */
    public static String resource(String name) {
        // getResourceAsStream returns null for a missing resource, so an unknown name ends in a
        // NullPointerException, not an UncheckedIOException.
        try (var in = MythicRPG.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void await(BooleanSupplier condition) {
        // The deadline is checked only after a failed poll, so a condition that turns true on the
        // last poll still passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before failing, so the calling thread can still
                // see it.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
