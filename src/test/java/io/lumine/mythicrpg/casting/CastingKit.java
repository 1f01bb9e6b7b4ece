/*
 * Static helpers shared by the casting tests: they join a Warrior, wait for the bar to settle,
 * mark and read a player's seen lines, run skill lines and conditions with the player as caster,
 * and fire input events. run and fire schedule their work on the server thread and block until it
 * finishes, so a test reads the results right after the call. mark and since work as a pair: the
 * mark is a count of lines, and since returns only what arrived after it.
 */
package io.lumine.mythicrpg.casting;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.profiles.Profile;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerItemHeldEvent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.type;

/** What the casting tests share: a Warrior player, waiting, running skill lines and firing player input. */
final class CastingKit {
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private CastingKit() {
    }

    /** Joins a player who chose the Warrior (learns Strike, which the archetype binds to slot 1) and lets the bar refresh settle. */
    static Player warrior(String name) {
        Player player = TestServer.join(name);
        type(player, "/archetype choose Class Warrior");
        // Choosing Warrior binds Strike and starts a bar refresh; settle waits it out before the
        // test fires input.
        settle();
        return player;
    }

    /** A binding rebuilds the bar and closes or reopens it 10 ticks later; waits that out. */
    static void settle() {
        try {
            // 700 ms covers the 10-tick delay, 500 ms at 20 ticks per second, with some margin.
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static int mark(Player player) {
        // The mark is the number of lines seen so far, used later as the start index for since.
        return TestServer.seen(player).size();
    }

    static List<String> since(Player player, int mark) {
        List<String> all = TestServer.seen(player);
        // subList is a view from the mark to the current end, so it holds only lines that arrived
        // after the mark.
        return all.subList(mark, all.size());
    }

    static void awaitSeen(Player player, int mark, String line) {
        // Polls until the line appears among the lines seen after the mark.
        TestServer.await(() -> since(player, mark).contains(line));
    }

    private static SkillMetadata data(Player player) {
        Profile profile = profile(player);
        // Builds API-triggered metadata with the profile's player data as caster and its entity as
        // trigger, at the profile's location.
        return MythicBukkit.inst().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.API,
                profile.getPlayerData(), profile.getPlayerData().getEntity(), profile.getLocation(), true);
    }

    /** Runs a skill line with the player as caster on the server thread, as the engine runs skills. */
    static void run(Player player, String line) {
        // join blocks the test thread until the skill has run on the server thread.
        Schedulers.sync().run(() -> MythicBukkit.inst().getSkillManager()
                .getWrappedSkill(Scope.SPELLS.getFile(), List.of(line)).execute(data(player))).join();
    }

    static boolean check(Player player, String condition) {
        // Evaluates the condition with the player as caster, directly on the calling thread.
        return MythicBukkit.inst().getSkillManager().getCondition(condition).evaluateCaster(data(player));
    }

    /** Fires a player's input event on the server thread, as the game does; returns whether a listener cancelled it. */
    static boolean fire(Event event) {
        Schedulers.sync().run(() -> Bukkit.getPluginManager().callEvent(event)).join();
        // Returns false for events that cannot be cancelled.
        return event instanceof Cancellable c && c.isCancelled();
    }

    /** A number key pressed: the held slot changes unless the event is cancelled. */
    static boolean hold(Player player, int slot) {
        // The current held slot is passed as the previous slot of the event.
        boolean cancelled = fire(new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot));
        if (!cancelled) {
            // Firing the event only notifies listeners, so the held slot is changed here when no
            // listener cancelled it.
            player.getInventory().setHeldItemSlot(slot);
        }
        return cancelled;
    }


    static File engine(File folder, String path) {
        // Resolves a path inside the MythicBukkit plugin folder of the given server directory.
        return new File(folder, "plugins/MythicBukkit/" + path);
    }
}
