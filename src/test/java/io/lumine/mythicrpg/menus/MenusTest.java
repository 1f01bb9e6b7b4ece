/*
 * Checks the spellbook, custom menus, talent menus and pack commands through a server booted with
 * extra pack files. Each test joins its own player, sets up spells, money or talent points through
 * console commands, then acts through typed commands, chat replies and inventory clicks. Results
 * are read either from the rendered lines the server reports for a command or click, or from the
 * live items of the open inventory. The slot, at and click helpers turn both into plain strings,
 * so expected values are names and lore lines joined with " | ".
 */
package io.lumine.mythicrpg.menus;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.economy.VaultEconomyHook;
import io.lumine.mythicrpg.events.MythicArchetypeChangeEvent;
import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.seen;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static io.lumine.mythicrpg.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * /spellbook, /mythicrpg menus open, the custom menu functions and talent tooltips, SetCustomMenuButton and the
 * custom command functions, through the example pack's menus and commands. Switching Class costs 10 here, and a
 * test pack adds 15 plain spells, a passive one, a tree "Locked" that does not allow forgetting, its menu and a command.
 */
class MenusTest {

    @BeforeAll
    static void boot() {
        // All files are written inside the boot callback, before the server loads its packs.
        TestServer.boot(folder -> {
            String e = "plugins/MythicBukkit/";
            // Switching Class costs 10, which is why the mage helper, the class-menu test and the
            // /chooseclass test deposit money first.
            write(folder, e + "config/config-archetypes.yml", """
                    Configuration:
                      ArchetypeGroups:
                      - Group: Class
                        SwapRule:
                          Cost: 10
                    """);
            // MT_Aura has a trigger, so it counts as passive; the spellbook labels it "(passive)"
            // and sorts it last.
            StringBuilder spells = new StringBuilder("MT_Aura:\n  Spell: true\n  Trigger: onDamaged\n  Skills:\n  - message{m=\"aura\"} @self\n");
            for (int i = 1; i <= 15; i++) {
                // The zero-padded number keeps MT_P01 to MT_P15 in name order, which the page
                // assertions rely on.
                spells.append("MT_P%02d:\n  Spell: true\n  Skills:\n  - message{m=\"p%d\"} @self\n".formatted(i, i));
            }
            write(folder, e + "packs/MenuTest/skills/MenuTest.yml", spells.toString());
            // Deep requires 5 points and Base allows at most 2, so with only 2 points Deep shows
            // "Not enough points".
            write(folder, e + "packs/MenuTest/talents.yml", """
                    Locked:
                      PointType: TalentPoint
                      Talents:
                        Base:
                          Display: Base
                          MaxPoints: 2
                        Deep:
                          Display: Deep
                          RequiredPoints: 5
                    """);
            // The one layout row "BD" puts Base in slot 0 and Deep in slot 1.
            write(folder, e + "packs/MenuTest/menus/LockedTalents.yml", """
                    Menu:
                      Title: Locked
                      Layout:
                      - BD
                      Icons:
                        BASE:
                          Key: B
                          Function: talent
                          TalentTree: Locked
                          Talent: Base
                        DEEP:
                          Key: D
                          Function: talent
                          TalentTree: Locked
                          Talent: Deep
                    """);
            // Lets the Locked test try a divest through a command as well as through a
            // right-click.
            write(folder, e + "packs/MenuTest/commands/MenuTest.yml", """
                    lockedforget:
                      Function: talent_divest
                      TalentTree: Locked
                      Talent: Base
                    """);
        });
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    private static void teach(Player p, String... spells) {
        // Spells are taught from the console with -s so that no teaching output mixes into a
        // test's captured lines.
        for (String s : spells) console("mythicrpg spells teach -s " + p.getName() + " " + s);
    }

    private static Player mage(String name, int points) {
        Player p = join(name);
        // The 10 deposited pays the Class swap cost, so the choice of Mage goes through.
        VaultEconomyHook.tryDeposit(p, 10);
        type(p, "/archetype choose Class Mage");
        console("mythicrpg points add -s " + name + " TalentPoint " + points);
        return p;
    }

    private static String slot(List<String> shown, int slot) {
        // When no line matches, the returned text contains all rendered lines, so the failed
        // assertion shows what was actually drawn.
        return shown.stream().filter(l -> l.startsWith("slot " + slot + ": ")).findFirst().orElse("none in " + text(shown));
    }

    /** The name and lore the player sees now in a slot of the open inventory. */
    private static String at(Player p, int slot) {
        ItemStack it = p.getOpenInventory().getTopInventory().getItem(slot);
        // An empty slot reads as "", which the filter test uses to assert that a slot is blank.
        if (it == null) return "";
        StringBuilder sb = new StringBuilder(Server.plain(it.getItemMeta().displayName()));
        if (it.getItemMeta().hasLore()) for (Component l : it.getItemMeta().lore()) sb.append(" | ").append(Server.plain(l));
        return sb.toString();
    }

    private static List<String> click(Player p, int slot, ClickType type) {
        int before = seen(p).size();
        p.click(slot, type);
        List<String> all = seen(p);
        return all.subList(before, all.size());
    }

    private static int invested(Player p, String tree, String talent) {
        // A player with no data for the tree counts as 0 invested.
        return profile(p).getTalentTreeData(tree).map(d -> d.getPointsInvested(talent)).orElse(0);
    }

    @Test
    void spellbookListsCastsBindsAndOpensTheBindings() {
        Player p = join("MenuBook");
        teach(p, "Strike");
        List<String> shown = type(p, "/spellbook");
        assertTrue(shown.contains("inventory: Spellbook"), text(shown));
        // The first spell sits in slot 10.
        assertEquals("slot 10: PAPER x1 \"Strike\" | An instant blow.", slot(shown, 10));
        shown = click(p, 10, ClickType.LEFT);
        assertTrue(shown.containsAll(List.of("chat: Strike!", "chat: Casting spell Strike")), text(shown));
        // A left click casts the spell and closes the menu, leaving the player's default crafting
        // view.
        assertEquals("Crafting", p.getOpenInventory().getTitle());

        type(p, "/spellbook");
        assertTrue(click(p, 10, ClickType.RIGHT).contains("chat: [Editor] Enter the slot you'd like to bind the spell to."));
        // The bind prompt is answered through chat; the menu reopens asynchronously, hence the
        // await.
        p.chat("2");
        TestServer.await(() -> "Spellbook".equals(p.getOpenInventory().getTitle()));
        assertEquals("Strike", profile(p).getBoundSpellName(2));
        // Slot 32 opens the bindings menu, where slot 11 shows the spell bound to slot 2.
        shown = click(p, 32, ClickType.LEFT);
        assertTrue(shown.contains("inventory: Spell Bindings"), text(shown));
        assertEquals("slot 11: PAPER x1 \"Slot 2: Strike\" | An instant blow.", slot(shown, 11));
    }

    @Test
    void spellbookPagesSortsPassivesLastAndRefusesUnbindableSpellsAndBadSlots() {
        Player p = join("MenuPages");
        // Spells are taught in reverse order, yet slot 10 shows MT_P01, so the list is sorted by
        // name rather than by learning order.
        for (int i = 15; i >= 1; i--) teach(p, "MT_P%02d".formatted(i));
        teach(p, "MT_Aura", "Strike");
        List<String> shown = type(p, "/spellbook");
        assertEquals("slot 10: PAPER x1 \"MT_P01\"", slot(shown, 10));
        // Slots 10–16 and 19–25 hold 14 spells per page, so MT_P14 ends page one.
        assertEquals("slot 25: PAPER x1 \"MT_P14\"", slot(shown, 25));
        // Slot 35 turns to the next page and slot 27 turns back.
        p.click(35, ClickType.LEFT);
        assertEquals("MT_P15", at(p, 10));
        assertEquals("Strike | An instant blow.", at(p, 11));
        // Strike follows MT_P15 by name, and the passive MT_Aura still comes last.
        assertEquals("MT_Aura (passive)", at(p, 12));
        p.click(27, ClickType.LEFT);
        assertEquals("MT_P01", at(p, 10));

        // Right-clicking MT_P01 is refused as not bindable.
        assertTrue(click(p, 10, ClickType.RIGHT).contains("chat: That spell is not bindable"));
        p.click(35, ClickType.LEFT);
        p.click(11, ClickType.RIGHT);
        int before = seen(p).size();
        // Slot 9 is refused, and nothing is bound to it.
        p.chat("9");
        TestServer.await(() -> "Spellbook".equals(p.getOpenInventory().getTitle()));
        assertTrue(seen(p).subList(before, seen(p).size()).contains("chat: That slot is not bindable"));
        assertNull(profile(p).getBoundSpellName(9));
    }

    @Test
    void spellbookFilterListsOnlyMatchingSpellsUntilReset() {
        Player p = join("MenuFilter");
        teach(p, "MT_P01", "MT_P02", "Strike");
        type(p, "/spellbook");
        // Slot 29 starts a chat filter; the lower-case "p02" still matches MT_P02.
        p.click(29, ClickType.LEFT);
        p.chat("p02");
        TestServer.await(() -> "Spellbook".equals(p.getOpenInventory().getTitle()));
        assertEquals(List.of("MT_P02", ""), List.of(at(p, 10), at(p, 11)));
        // Slot 30 clears the filter, and the full name-sorted list returns.
        p.click(30, ClickType.LEFT);
        assertEquals(List.of("MT_P01", "MT_P02"), List.of(at(p, 10), at(p, 11)));
    }

    @Test
    void menusOpenShowsKnownSpellsToTheNamedPlayerAndReportsUnknownMenusAndPlayers() {
        Player p = join("MenuOpen");
        teach(p, "MT_Aura", "Strike", "MT_P01");
        int before = seen(p).size();
        // The menu opens for the named player even though the command comes from the console.
        console("mythicrpg menus open ExampleSpellList MenuOpen");
        List<String> shown = seen(p).subList(before, seen(p).size());
        assertTrue(shown.contains("inventory: Known Spells"), text(shown));
        // Active spells come first with an "[Active Spell]" line, and the passive MT_Aura comes
        // last.
        assertEquals("slot 0: PAPER x1 \"MT_P01\" | [Active Spell] | ", slot(shown, 0));
        assertEquals("slot 1: PAPER x1 \"Strike\" | [Active Spell] |  | An instant blow.", slot(shown, 1));
        assertEquals("slot 2: PAPER x1 \"MT_Aura\" | [Passive Spell] | ", slot(shown, 2));

        assertEquals("chat: Menu not found.", console("mythicrpg menus open Nope MenuOpen").getLast());
        assertEquals("chat: Player not found", console("mythicrpg menus open ExampleSpellList Nobody").getLast());
        // With no player name at all, the command gives the same "Player not found" reply.
        assertEquals("chat: Player not found", console("mythicrpg menus open ExampleSpellList").getLast());
    }

    @Test
    void classMenuSwapsArchetypeWithCostAndRefundsACancelledSwap() {
        Player p = join("MenuClass");
        console("mythicrpg menus open ExampleClassSelect MenuClass");
        assertEquals("Mage | A caster who spends mana.", at(p, 0));
        // Without the 10 to pay, the swap is refused and no archetype is set.
        assertEquals(List.of("chat: You need 10.0 to switch Class."), click(p, 0, ClickType.LEFT));
        assertTrue(profile(p).getCurrentArchetype("Class").isEmpty());

        VaultEconomyHook.tryDeposit(p, 15);
        p.click(0, ClickType.LEFT);
        assertEquals("Mage", profile(p).getCurrentArchetype("Class").orElseThrow().getInternalName());
        // 15 deposited minus the cost of 10 leaves 5.
        assertEquals(5, VaultEconomyHook.getBalance(p));

        VaultEconomyHook.tryDeposit(p, 5);
        // The empty listener object only serves as the handle for registering and removing the
        // cancelling handler.
        Listener listener = new Listener() { };
        Bukkit.getPluginManager().registerEvent(MythicArchetypeChangeEvent.class, listener, EventPriority.NORMAL,
                (l, ev) -> ((MythicArchetypeChangeEvent) ev).setCancelled(true), MythicRPG.inst());
        try {
            // The swap event is cancelled, so the 10 just deposited is refunded and the player
            // stays Mage.
            assertTrue(click(p, 1, ClickType.LEFT).contains("chat: Swap was cancelled; cost refunded."));
        } finally {
            // The handler is removed even on failure, so later swaps in other tests are not
            // cancelled.
            HandlerList.unregisterAll(listener);
        }
        // 5 left over plus 5 deposited, with the cancelled swap's cost refunded, gives 10.
        assertEquals(10, VaultEconomyHook.getBalance(p));
        assertEquals("Mage", profile(p).getCurrentArchetype("Class").orElseThrow().getInternalName());
    }

    @Test
    void talentMenuInvestsDivestsAndResetsWithTooltipLines() {
        Player p = mage("MenuTalent", 3);
        List<String> shown = type(p, "/talents");
        assertTrue(shown.contains("inventory: Mage Talents"), text(shown));
        assertEquals("slot 0: PAPER x1 \"Mage\" | A caster who spends mana.", slot(shown, 0));
        assertEquals("slot 2: PAPER x1 \"Learn Strike\" | An instant blow. | Click to learn", slot(shown, 2));
        assertEquals("slot 4: PAPER x1 \"Quick Mind\" | Click to learn", slot(shown, 4));

        p.click(4, ClickType.LEFT);
        assertEquals(1, invested(p, "Mage", "Quick_Mind"));
        assertEquals("Quick Mind | Click to upgrade | Right-click to forget", at(p, 4));
        // A right-click divests the point that the left-click invested.
        p.click(4, ClickType.RIGHT);
        assertEquals(0, invested(p, "Mage", "Quick_Mind"));
        p.click(4, ClickType.LEFT);
        p.click(2, ClickType.LEFT);
        // Of 3 points, one goes into Quick Mind and one into learning Strike, leaving 1.
        assertEquals(1, profile(p).getAvailablePoints("TalentPoint"));
        // Slot 8 resets the tree, refunding both points back to 3.
        p.click(8, ClickType.LEFT);
        assertEquals(0, invested(p, "Mage", "Quick_Mind"));
        assertEquals(3, profile(p).getAvailablePoints("TalentPoint"));
    }

    @Test
    void unforgettableTreeRefusesDivestAndPointTypeResetRefundsIt() {
        Player p = join("MenuLocked");
        console("mythicrpg points add -s MenuLocked TalentPoint 2");
        console("mythicrpg menus open LockedTalents MenuLocked");
        // Deep needs 5 points and only 2 are available.
        assertEquals("Deep | Click to learn | Not enough points", at(p, 1));
        p.click(0, ClickType.LEFT);
        // A right-click on the unforgettable tree neither divests nor prints anything.
        assertTrue(click(p, 0, ClickType.RIGHT).isEmpty());
        assertEquals(1, invested(p, "Locked", "Base"));
        assertEquals("Base | Click to upgrade", at(p, 0));
        // The custom command is refused by the same rule as the right-click.
        assertEquals("chat: That talent tree does not allow forgetting talents.", type(p, "/lockedforget").getLast());
        assertEquals(1, invested(p, "Locked", "Base"));

        console("mythicrpg menus open ExampleClassSelect MenuLocked");
        // Slot 8 of the class menu resets the TalentPoint type, which refunds even the
        // unforgettable tree and brings the points back to 2.
        p.click(8, ClickType.LEFT);
        assertEquals(0, invested(p, "Locked", "Base"));
        assertEquals(2, profile(p).getAvailablePoints("TalentPoint"));
        // A second reset finds nothing spent and says so.
        assertEquals(List.of("chat: No spent points were found for Talent Point."), click(p, 8, ClickType.LEFT));
    }

    @Test
    void packCommandsListChooseInvestDivestResetOpenAndComplete() {
        Player p = join("MenuCmds");
        assertEquals("chat: You do not currently have a Class.", type(p, "/talents").getLast());
        assertEquals("chat: /archetype list <group>", type(p, "/classes").getLast());
        // The archetype display colours stay in the listed names as raw tags.
        assertEquals("chat: Available Class Archetypes: <red>Warrior, <aqua>Mage", type(p, "/classes Class").getLast());
        assertEquals(List.of("Class"), TestServer.get().tabComplete(p, "classes "));
        assertEquals(Set.of("Warrior", "Mage"), Set.copyOf(TestServer.get().tabComplete(p, "chooseclass ")));

        assertEquals("chat: /chooseclass <class>", type(p, "/chooseclass").getLast());
        assertEquals("chat: That archetype does not exist.", type(p, "/chooseclass Nope").getLast());
        // Pays the Class swap cost of 10 before /chooseclass.
        VaultEconomyHook.tryDeposit(p, 10);
        assertTrue(type(p, "/chooseclass Mage").contains("chat: Your Class has been changed to: <aqua>Mage"));
        assertEquals("Mage", profile(p).getCurrentArchetype("Class").orElseThrow().getInternalName());

        console("mythicrpg points add -s MenuCmds TalentPoint 2");
        type(p, "/learnquickmind");
        // Investing twice reaches Quick_Mind level 2.
        type(p, "/learnquickmind");
        assertEquals(2, invested(p, "Mage", "Quick_Mind"));
        type(p, "/forgetquickmind");
        assertEquals(1, invested(p, "Mage", "Quick_Mind"));
        assertEquals("chat: Reset your Class talent tree.", type(p, "/resettalents").getLast());
        assertEquals(0, invested(p, "Mage", "Quick_Mind"));
        // With nothing invested, divesting fails and says so.
        assertEquals("chat: Could not divest from that talent.", type(p, "/forgetquickmind").getLast());
        assertTrue(type(p, "/talents").contains("inventory: Mage Talents"));
    }

    @Test
    void setCustomMenuButtonPlacesAnIconOfTheOpenPluginMenuOnly() {
        Player p = join("MenuButton");
        teach(p, "Strike");
        type(p, "/spellbook");
        // The button is placed only in the spellbook the plugin opened.
        type(p, "/spellbookshortcut");
        assertEquals("Bindings", at(p, 0));
        assertTrue(click(p, 0, ClickType.LEFT).contains("inventory: Spell Bindings"));

        console("mythicrpg menus open ExampleSpellList MenuButton");
        // With a different menu open, slot 0 does not get the Bindings icon.
        type(p, "/spellbookshortcut");
        assertFalse(at(p, 0).startsWith("Bindings"), at(p, 0));
    }
}
