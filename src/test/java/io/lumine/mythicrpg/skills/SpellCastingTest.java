/*
 * Boots the server with SpellPack's spell files and waits for the plug-in's placeholders. Casting
 * is then exercised through typed /cast commands, console teach and unlearn, and Bukkit events
 * fired straight through the plugin manager. Each caster starts with 100 mana, so costs are read
 * as drops from that figure. A running cast is read from the ActiveSpellCast that cast(p) returns,
 * which is null once nothing is casting. Trigger chat is matched with assertSaid, sawChat and
 * awaitChat, the last for anything that lands on a later tick. Fixed sleeps cover cases where
 * something must not happen.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.profiles.casting.ActiveSpellCast;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static io.lumine.mythicrpg.skills.SpellPack.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Casting, cast time, cancelling, cooldowns, costs, modifiers/stats, conditions/targeters and triggers of spells. */
class SpellCastingTest {

    @BeforeAll
    static void boot() {
        TestServer.boot(folder -> SpellPack.write(folder, "0s", "ACTION_MESSAGE"));
        // The plug-in registers its placeholders one second after it starts.
        TestServer.await(() -> MythicBukkit.inst().getPlaceholderManager().resolve("spell.mod.Power", null) != null);
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    /**
     * Mana is reset to 100 after teaching so that every test starts from the same amount.
     */
    private static Player caster(String name, String... spells) {
        Player player = TestServer.join(name);
        for (String spell : spells) {
            teach(player, spell);
        }
        setMana(player, 100);
        return player;
    }

    private static void damage(Player player, double amount) {
        // Fires the event straight to listeners, so the player's health is not changed by it.
        Bukkit.getPluginManager().callEvent(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount));
    }

    @Test
    void timedCastTakesReagentsAtStartShowsProgressThenRunsTheSpellAndTriggers() {
        Player p = caster("CastTimed", "SP_Bolt");
        List<String> shown = TestServer.type(p, "/cast SP_Bolt");
        assertSaid(shown, "start SP_Bolt");
        assertSaid(shown, "Casting spell SP_Bolt");
        // 30 mana is taken when the cast starts, and the cast lasts 40 ticks.
        assertEquals(70, mana(p));
        assertEquals(40, cast(p).getTotalTicks());
        // A second cast is refused while one is running.
        assertTrue(TestServer.text(TestServer.type(p, "/cast SP_Bolt")).contains("You are already casting"));
        awaitChat(p, "Bolt hits");
        awaitChat(p, "complete SP_Bolt");
        awaitChat(p, "echo SP_Bolt");
        // The action bar shows the spell name, a bar and a time ending in "s".
        assertTrue(TestServer.seen(p).stream().anyMatch(l -> l.startsWith("actionbar: SP_Bolt [") && l.endsWith("s")), "cast bar shown");
        assertNull(cast(p));
        // Completing the cast takes nothing more.
        assertEquals(70, mana(p));
    }

    @Test
    void movingOrInteractingCancelsAndRefundsButTurningDoesNot() {
        Player p = caster("CastMove", "SP_Bolt");
        TestServer.type(p, "/cast SP_Bolt");
        Location from = p.getLocation();
        Location turned = from.clone();
        turned.setYaw(from.getYaw() + 90);
        // Only the yaw changes, so the cast continues.
        Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(p, from, turned));
        assertNotNull(cast(p));
        // Moving one block cancels the cast with reason "moved" and refunds the 30 mana.
        Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(p, from, from.clone().add(1, 0, 0)));
        assertNull(cast(p));
        awaitChat(p, "cancelled moved");
        assertEquals(100, mana(p));
        // 2.3 s is past the 40-tick (2 s) cast, long enough for a cast that survived to have
        // landed.
        sleep(2300);
        assertFalse(sawChat(p, "Bolt hits"));

        TestServer.type(p, "/cast SP_Bolt");
        sleep(200);
        // A left click in the air cancels the cast with reason "interacted", and the mana is again
        // refunded.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.LEFT_CLICK_AIR, null, null, EquipmentSlot.HAND));
        assertNull(cast(p));
        awaitChat(p, "cancelled interacted");
        assertEquals(100, mana(p));
    }

    @Test
    void damagePushesBackUpToTheMaximumOrCancelsWhenConfigured() {
        Player p = caster("CastHurt", "SP_Bolt", "SP_Ward", "SP_Stop");
        TestServer.type(p, "/cast SP_Bolt");
        ActiveSpellCast bolt = cast(p);
        // Zero damage adds no pushback.
        damage(p, 0);
        assertEquals(0, bolt.getPushbackTicks());
        damage(p, 2);
        damage(p, 2);
        damage(p, 2);
        // Three hits total 15 ticks of pushback. Only two pushback messages appear, so the third
        // hit added nothing, and the cast grows from 40 to 55 ticks.
        assertEquals(15, bolt.getPushbackTicks());
        assertEquals(55, bolt.getTotalTicks());
        assertEquals(2, TestServer.seen(p).stream().filter("chat: pushback"::equals).count());
        // SP_Stop cancels the cast with reason "cancelled" and refunds the mana.
        TestServer.type(p, "/cast SP_Stop");
        awaitChat(p, "cancelled cancelled");
        assertEquals(100, mana(p));

        TestServer.type(p, "/cast SP_Ward");
        // SP_Ward cancels on damage, so a single point of damage ends it.
        damage(p, 1);
        assertNull(cast(p));
        awaitChat(p, "cancelled damaged");
    }

    @Test
    void interruptRespectsInterruptibleUnlessForcedAndModifyCastTimeShortensTheCast() {
        Player p = caster("CastStop", "SP_Ward", "SP_Interrupt", "SP_ForceInterrupt", "SP_Hurry");
        TestServer.type(p, "/cast SP_Ward");
        // SP_Ward is not interruptible, so a plain interrupt leaves it running, while the forced
        // one ends it.
        TestServer.type(p, "/cast SP_Interrupt");
        assertNotNull(cast(p));
        TestServer.type(p, "/cast SP_ForceInterrupt");
        assertNull(cast(p));
        awaitChat(p, "interrupted SP_Ward");

        TestServer.type(p, "/cast SP_Ward");
        // SP_Hurry shortens the running cast so that it finishes within awaitChat's wait.
        TestServer.type(p, "/cast SP_Hurry");
        awaitChat(p, "Ward done");
    }

    @Test
    void conditionsAndTargetersReadTheCastLearnedSpellsAndCooldowns() {
        Player p = caster("CastCheck", "SP_Ward", "SP_Check", "SP_Bolt", "SP_Cool");
        Player near = caster("CastNear", "SP_Check");
        Player other = caster("CastOther");
        // other stands on the caster's spot but was taught no spell, so distance cannot be why the
        // targeters skip it.
        other.teleport(p.getLocation());
        TestServer.type(p, "/cast SP_Cool");
        TestServer.type(p, "/cast SP_Ward");
        List<String> shown = TestServer.type(p, "/cast SP_Check");
        // Each line comes from one condition or targeter in SP_Check, all matching while SP_Ward
        // runs and SP_Cool cools down.
        for (String line : new String[] {"is casting ward", "not interruptible", "early", "cool is cooling", "knows bolt", "pws", "pirws", "caster"}) {
            assertSaid(shown, line);
        }
        // near also knows SP_Check, and both targeters pick it.
        assertTrue(sawChat(near, "pws") && sawChat(near, "pirws"));
        assertFalse(sawChat(other, "pws") || sawChat(other, "pirws"));

        TestServer.type(p, "/cast SP_Stop");
        // After SP_Stop, near casts while idle and without SP_Bolt, so those conditions fail.
        List<String> idle = TestServer.type(near, "/cast SP_Check");
        assertFalse(idle.contains("chat: is casting ward") || idle.contains("chat: early") || idle.contains("chat: knows bolt"), idle::toString);
    }

    @Test
    void cooldownBlocksRecastUntilModifiedAndThenFiresCooldownEnd() {
        Player p = caster("CastCool", "SP_Cool", "SP_CoolSet");
        // The second cast is refused while SP_Cool cools down.
        assertSaid(TestServer.type(p, "/cast SP_Cool"), "Cool 0");
        assertTrue(TestServer.text(TestServer.type(p, "/cast SP_Cool")).contains("Ability is on cooldown"));
        sleep(600); // the watcher samples cooldowns every 5 ticks
        // SP_CoolSet changes the remaining cooldown, after which the cooldown-end trigger fires
        // and SP_Cool casts again.
        TestServer.type(p, "/cast SP_CoolSet");
        awaitChat(p, "cooldown over SP_Cool");
        assertSaid(TestServer.type(p, "/cast SP_Cool"), "Cool 0");
    }

    @Test
    void modifierPerLevelMayGoBelowZero() {
        Player p = caster("CastMod", "SP_Cool", "SP_CoolSet");
        assertSaid(TestServer.type(p, "/cast SP_Cool"), "Cool 0");
        // Raises SP_Cool to level 2 before SP_CoolSet runs.
        TestServer.console("mythicrpg spells teach CastMod SP_Cool:2");
        TestServer.type(p, "/cast SP_CoolSet");
        // At level 2 the value shown drops to -2 instead of stopping at 0.
        assertSaid(TestServer.type(p, "/cast SP_Cool"), "Cool -2");
    }

    @Test
    void finishTimedCostIsCheckedAtStartAndTakenOnlyWhenTheCastCompletesAndHealthMustExceedItsCost() {
        Player p = caster("CastCost", "SP_Heavy", "SP_Stop", "SP_Blood");
        setMana(p, 20);
        // The finish-timed cost is checked at the start: 20 mana is too little, and no cast
        // begins.
        assertTrue(TestServer.text(TestServer.type(p, "/cast SP_Heavy")).contains("Missing required reagents"));
        assertNull(cast(p));
        setMana(p, 50);
        TestServer.type(p, "/cast SP_Heavy");
        // At 50 mana the cast starts without taking anything.
        assertEquals(50, mana(p));
        TestServer.type(p, "/cast SP_Stop");
        // Stopping the cast takes nothing either.
        assertEquals(50, mana(p));
        TestServer.type(p, "/cast SP_Heavy");
        awaitChat(p, "Heavy done");
        // Completion takes 30: 50 - 30 = 20.
        assertEquals(20, mana(p));

        p.setHealth(20);
        assertSaid(TestServer.type(p, "/cast SP_Blood"), "Blood paid");
        // SP_Blood costs 6 health: 20 - 6 = 14.
        assertEquals(14, p.getHealth());
        p.setHealth(6);
        // At 6 health the cost is refused, because health must stay above the 6 it would take.
        assertTrue(TestServer.text(TestServer.type(p, "/cast SP_Blood")).contains("Missing required reagents"));
        assertEquals(6, p.getHealth());
    }

    @Test
    void castingSpeedFromSpellStatsDividesCastTimeAndMakesShortCastsInstant() {
        Player p = caster("CastFast", "SP_Bolt", "SP_Quick", "SP_Stop");
        // SP_Haste at level 2 adds casting speed.
        TestServer.console("mythicrpg spells teach CastFast SP_Haste 2");
        assertSaid(TestServer.type(p, "/cast SP_Bolt"), "haste SP_Bolt");
        // The 40-tick cast drops to 14 ticks.
        assertEquals(14, cast(p).getTotalTicks());
        TestServer.type(p, "/cast SP_Stop");
        List<String> shown = TestServer.type(p, "/cast SP_Quick");
        assertSaid(shown, "Quick done");
        // SP_Quick becomes instant, so neither the start trigger nor the haste trigger fires.
        assertFalse(shown.contains("chat: start SP_Quick") || shown.contains("chat: haste SP_Quick"));
        TestServer.console("mythicrpg spells unlearn CastFast SP_Haste");
        TestServer.type(p, "/cast SP_Bolt");
        // Unlearning SP_Haste returns the cast to 40 ticks.
        assertEquals(40, cast(p).getTotalTicks());
    }

    @Test
    void castSpellMechanicRunsALearnedSpellInstantly() {
        Player p = caster("CastChain", "SP_Chain");
        TestServer.type(p, "/cast SP_Chain");
        // SP_Chain casts SP_Bolt only once the caster knows it.
        assertFalse(sawChat(p, "Bolt hits"));
        teach(p, "SP_Bolt");
        List<String> shown = TestServer.type(p, "/cast SP_Chain");
        assertSaid(shown, "Bolt hits");
        // The chained SP_Bolt runs instantly and leaves no running cast, with mana at 70.
        assertEquals(70, mana(p));
        assertNull(cast(p));
    }

    @Test
    void timerSpellsAndGlobalTimerSkillsRunOnTheClockOnceLearned() {
        Player p = caster("CastPulse");
        // For 1.5 s with no timer spell learned, neither the pulse nor the global tick appears.
        sleep(1500);
        assertFalse(sawChat(p, "pulse") || sawChat(p, "global tick"));
        teach(p, "SP_Pulse");
        awaitChat(p, "pulse");
        // Learning SP_Pulse starts both messages.
        awaitChat(p, "global tick");
    }
}
