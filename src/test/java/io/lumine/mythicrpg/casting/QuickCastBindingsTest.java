/*
 * Exercises spell bindings against the shipped configuration: the /cast bind and /cast list
 * commands, the /bindings menu, the binding mechanics and the hasSpellBound condition, and
 * /skillbar. State is read back through the profile's getBoundSpellName and getActionBarSkills,
 * which map slot numbers to spell names, and through the chat lines that type returns. Each test
 * makes its own player, so bindings changed in one test do not carry into another.
 */
package io.lumine.mythicrpg.casting;

import io.lumine.mythicrpg.TestServer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static io.lumine.mythicrpg.casting.CastingKit.awaitSeen;
import static io.lumine.mythicrpg.casting.CastingKit.check;
import static io.lumine.mythicrpg.casting.CastingKit.mark;
import static io.lumine.mythicrpg.casting.CastingKit.run;
import static io.lumine.mythicrpg.casting.CastingKit.settle;
import static io.lumine.mythicrpg.casting.CastingKit.since;
import static io.lumine.mythicrpg.casting.CastingKit.warrior;
import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Bindings on the shipped config (HOTBAR, 5 bindable slots, Activation NONE) and the example pack (Warrior forces "1 Strike"). */
class QuickCastBindingsTest {

    @Test
    void bindListMenuAndUnbindClick() {
        Player player = warrior("BindSteve");
        assertEquals("Strike", profile(player).getBoundSpellName(1));
        assertTrue(text(type(player, "/cast list")).endsWith("chat: Strike"));
        assertEquals("chat: Bound Spell Strike to slot 2", type(player, "/cast bind Strike 2").getLast());
        // The profile keeps one entry per bound slot, so binding the same spell to two slots gives
        // two entries.
        assertEquals(Map.of(1, "Strike", 2, "Strike"), profile(player).getActionBarSkills());

        List<String> menu = type(player, "/bindings");
        // Menu slot numbers are the binding slot plus 9: binding slot 2 is menu slot 11 and empty
        // slot 3 is menu slot 12.
        assertTrue(menu.contains("slot 11: PAPER x1 \"Slot 2: Strike\" | An instant blow."), text(menu));
        assertTrue(menu.contains("slot 12: GLASS_PANE x1 \"Slot 3: empty\""), text(menu));
        int mark = mark(player);
        // Clicking a bound slot's item in the menu removes that binding.
        player.click(11, ClickType.LEFT);
        assertTrue(since(player, mark).contains("chat: [Editor] Unbound spell from slot 2"));
        assertNull(profile(player).getBoundSpellName(2));
        player.click(12, ClickType.LEFT);
        // Clicking an empty slot binds nothing, leaving only slot 1.
        assertEquals(Map.of(1, "Strike"), profile(player).getActionBarSkills());
    }

    @Test
    void bindRejectsBadSlotsAndSpellsTheProfileCannotCast() {
        Player player = warrior("BindErrors");
        assertEquals("chat: /cast bind <spell> <slot>", type(player, "/cast bind Strike").getLast());
        // Only slots 1 to 5 are bindable: 0 and 6 are out of range and abc is not a number.
        for (String slot : new String[] {"0", "6", "abc"}) {
            assertEquals("chat: That slot is not bindable", type(player, "/cast bind Strike " + slot).getLast(), slot);
        }
        // The slot is checked before the spell, so an unknown spell on slot 9 still reports the
        // slot error.
        assertEquals("chat: That slot is not bindable", type(player, "/cast bind Nope 9").getLast());
        assertEquals("chat: Spell not found", type(player, "/cast bind Nope 2").getLast());
        // A spell the profile cannot cast is reported the same way as one that does not exist.
        assertEquals("chat: Spell not found", type(player, "/cast bind Fireball 2").getLast());
        assertEquals(Map.of(1, "Strike"), profile(player).getActionBarSkills());

        Player novice = TestServer.join("BindNovice");
        // A new player with no archetype has no spells to list.
        assertEquals("chat: You don't know any spells.", type(novice, "/cast list").getLast());
    }

    @Test
    void mechanicsBindAndUnbindAndTheBoundCondition() {
        Player player = warrior("BindMech");
        run(player, "bindSpell{spell=Strike;slot=3} @self");
        assertEquals("Strike", profile(player).getBoundSpellName(3));
        // The spell name matches whatever its case; with both slot and spell given, both must
        // match, so slot 3 with Fireball is false.
        assertTrue(check(player, "hasSpellBound{spell=strike}"));
        assertTrue(check(player, "hasSpellBound{slot=3}"));
        assertFalse(check(player, "hasSpellBound{slot=4}"));
        assertFalse(check(player, "hasSpellBound{slot=3;spell=Fireball}"));

        run(player, "unsetSpellBinding{slot=3} @self");
        run(player, "unsetSpellBinding @self");
        // unsetSpellBinding with no slot also removed slot 1's Strike, so no Strike binding is
        // left.
        assertFalse(check(player, "hasSpellBound{spell=Strike}"));
        run(player, "bindSpell{spell=Fireball;slot=2} @self");
        // Binding a spell the profile cannot cast leaves the slot empty, with no error in the
        // test.
        assertNull(profile(player).getBoundSpellName(2));

        run(player, "setQuickcastBinding{b=4;s=Strike} @self");
        // setQuickcastBinding binds as well, and the map shows the earlier unbindings stuck.
        assertEquals(Map.of(4, "Strike"), profile(player).getActionBarSkills());
        run(player, "setQuickcastBinding{b=5;s=Fireball} @self");
        assertNull(profile(player).getBoundSpellName(5));
    }

    @Test
    void skillbarShowsHidesAndToggles() {
        Player player = warrior("BindBar");
        int mark = mark(player);
        type(player, "/skillbar");
        awaitSeen(player, mark, "actionbar: [[1] Strike]");
        assertTrue(profile(player).getQuickcaster().get().isActive());
        type(player, "/skillbar");
        assertFalse(profile(player).getQuickcaster().get().isActive());
        type(player, "/skillbar show");
        assertTrue(profile(player).getQuickcaster().get().isActive());
        // The subcommand is matched whatever its case, and show on an open bar keeps it open.
        type(player, "/skillbar Show");
        assertTrue(profile(player).getQuickcaster().get().isActive());
        type(player, "/skillbar hide");
        assertFalse(profile(player).getQuickcaster().get().isActive());

        run(player, "unsetSpellBinding{slot=1} @self");
        // Waits for the unbinding to apply so show sees no bindings and refuses to open the bar.
        settle();
        assertEquals("chat: No spells on hotbar. Use /cast bind to bind some abilities.", type(player, "/skillbar show").getLast());
        assertFalse(profile(player).getQuickcaster().get().isActive());
    }
}
