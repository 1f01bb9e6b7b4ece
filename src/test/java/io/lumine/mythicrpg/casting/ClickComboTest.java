/*
 * Boots one test server with click-combo quickcasting and drives players through server-side input
 * events (hand swaps, air clicks, movement input, sneaking, drops), then checks the lines each
 * player was shown and whether the combo caster is still open. Each test takes a mark of the
 * player's seen lines before acting and reads back only what came after it, so earlier tests'
 * output never leaks in. All inputs go through the input helper, which pauses between events so
 * each one lands in its own tick. The server is shared by every test, so the test that rewrites
 * the config restores it and reloads in a finally block, keeping SWAP_HANDS as the activator for
 * later tests.
 */
package io.lumine.mythicrpg.casting;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboCaster;
import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;
import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.type;
import static io.lumine.mythicrpg.casting.CastingKit.awaitSeen;
import static io.lumine.mythicrpg.casting.CastingKit.engine;
import static io.lumine.mythicrpg.casting.CastingKit.fire;
import static io.lumine.mythicrpg.casting.CastingKit.mark;
import static io.lumine.mythicrpg.casting.CastingKit.settle;
import static io.lumine.mythicrpg.casting.CastingKit.since;
import static io.lumine.mythicrpg.casting.CastingKit.warrior;
import static io.lumine.mythicrpg.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Click combos: slots 1 LRL and 2 LLR (Warrior binds Strike to 1), Duelist overrides slot 1 with RRR and learns CC_Blink (combo "W C Q"); CC_Charge (combo "R L R") takes 10 ticks to cast. */
class ClickComboTest {
    /**
     * Config template whose one %s is the activator: SWAP_HANDS at boot and on restore, DROP_ITEM
     * in the reload test. AllowSpellCombosWithBindings lets spells' own combos work alongside the
     * slot combos.
     */
    private static final String SPELLS = """
            Configuration:
              Casting:
                QuickCasting:
                  Method: CLICK_COMBO
                  ClickCombos:
                    Activator: %s
                    AllowSpellCombosWithBindings: true
                    UseMovementKeys: true
                    AllowedInputs: [L, R, C, Q, F, W, A, S, D, J]
                    Slots:
                      '1': LRL
                      '2': LLR
                    FailedSkill:
                    - message{m="combo failed"} @self
            """;
    /**
     * Pack file for the Duelist archetype: its ClickCombos entry replaces slot 1's combo for this
     * archetype, so RRR casts Strike and the global LRL then fails.
     */
    private static final String PACK = """
            CC_Duelist:
              Group: Class
              Display: "Duelist"
              Leveling:
                MinLevel: 1
                MaxLevel: 10
                ExperienceCurve: ExampleCurve
              SpellUnlocks:
              - Strike 1
              - CC_Blink 1
              Bindings:
              - 1 Strike
              ClickCombos:
              - 1 RRR
            """;
    /**
     * CC_Blink's combo uses only non-click inputs, so it can only be typed with the movement,
     * sneak and drop keys. CC_Charge's cast time means its chat line comes after the combo has
     * already finished.
     */
    private static final String BLINK = """
            CC_Blink:
              Spell: true
              ClickCombos:
              - W C Q
              Skills:
              - message{m="Blink!"} @self
            CC_Charge:
              Spell: true
              CastTime: 10t
              ClickCombos:
              - R L R
              Skills:
              - message{m="Charged!"} @self
            """;

    @BeforeAll
    static void boot() {
        // The callback receives the server folder, and the three files are written through it so
        // the plugin reads them when it loads.
        TestServer.boot(folder -> {
            write(engine(folder, "config/config-spells.yml"), SPELLS.formatted("SWAP_HANDS"));
            write(engine(folder, "packs/ComboPack/Archetypes/Duelist.yml"), PACK);
            write(engine(folder, "packs/ComboPack/skills/Blink.yml"), BLINK);
        });
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    /** Fires the input on the server thread, then waits a tick so the next input is a new click. */
    private static boolean input(Event event) {
        // Returns what fire reports, true when a listener cancelled the event, which here means
        // the caster took the input.
        boolean cancelled = fire(event);
        try {
            // 60 ms is just over one server tick (50 ms at 20 ticks per second), so two inputs
            // never share a tick, which the caster counts as a single click (see the last test).
            // An interrupt fails the test instead of letting clicks run together.
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return cancelled;
    }

    private static boolean swap(Player player) {
        // The event is built with the player's current hand items; a true result means the caster
        // consumed the swap, either to open or close a session or as an input.
        return input(new PlayerSwapHandItemsEvent(player, player.getInventory().getItemInMainHand(), player.getInventory().getItemInOffHand()));
    }

    private static void clicks(Player player, String combo) {
        // Any character other than 'L' becomes a right click, so combo strings here should use
        // only L and R.
        for (char c : combo.toCharArray()) {
            input(new PlayerInteractEvent(player, c == 'L' ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR, null, null, EquipmentSlot.HAND));
        }
    }

    private static boolean open(Player player) {
        // Throws if the profile has no quickcaster or it is not a ClickComboCaster; a session
        // counts as open while the caster is not hidden.
        return !((ClickComboCaster) profile(player).getQuickcaster().get()).isHidden();
    }

    @Test
    void swapOpensAndAFullComboCastsTheSlotSpell() {
        Player player = warrior("ComboSteve");
        int mark = mark(player);
        assertTrue(swap(player));
        assertTrue(open(player));
        clicks(player, "L");
        // After one L both slot combos still match (LRL wants R next, LLR wants L), so the hint
        // lists both next keys.
        awaitSeen(player, mark, "actionbar: [L] R/L");
        clicks(player, "RL");
        assertTrue(since(player, mark).contains("chat: Strike!"), String.join("\n", since(player, mark)));
        // A finished combo closes the session by itself, with no second swap.
        assertFalse(open(player));
    }

    @Test
    void aComboThatCastsACastTimeSpellStaysClosedAfterTheCast() {
        Player player = warrior("ComboCharge");
        TestServer.console("mythicrpg spells teach -s ComboCharge CC_Charge");
        swap(player);
        int mark = mark(player);
        // Only this player was taught CC_Charge, so R L R matches its spell combo; without the
        // teach command it would be a failed combo.
        clicks(player, "RLR");
        awaitSeen(player, mark, "chat: Charged!");
        settle();
        settle(); // past the 800 ms timeout of a session that came back
        assertFalse(open(player));
        // The delayed cast must neither reopen the session nor be reported as a failed combo.
        assertFalse(since(player, mark).contains("chat: combo failed"));
    }

    @Test
    void invalidCombosRunTheFailedSkillAndClose() {
        Player player = warrior("ComboBad");
        // "R" fails at once because no combo this player knows starts with R; "LLR" is complete
        // but slot 2 has no binding, so it fails without casting.
        for (String combo : new String[] {"R", "LLR"}) {
            swap(player);
            int mark = mark(player);
            clicks(player, combo);
            assertTrue(since(player, mark).contains("chat: combo failed"), combo);
            assertFalse(since(player, mark).contains("chat: Strike!"), combo);
            assertFalse(open(player), combo);
        }
        // With the session closed, a plain left click is passed through uncancelled.
        assertFalse(input(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, null, null, EquipmentSlot.HAND)));

        swap(player);
        // A second swap closes the open session and is still consumed.
        assertTrue(swap(player));
        assertFalse(open(player));

        swap(player);
        int mark = mark(player);
        clicks(player, "L");
        // An unfinished combo is not left open: after the timeout it runs the failed skill.
        awaitSeen(player, mark, "chat: combo failed");
        assertFalse(open(player));
    }

    @Test
    void archetypeOverridesAndSpellCombosWithSneakDropAndMovementKeys() {
        Player player = TestServer.join("ComboDuel");
        type(player, "/archetype choose Class CC_Duelist");
        // Lets the archetype change apply before the first swap so the Duelist override is in
        // effect.
        settle();
        swap(player);
        int mark = mark(player);
        clicks(player, "RRR");
        assertTrue(since(player, mark).contains("chat: Strike!"));
        assertTrue(type(player, "/bindings").contains("slot 10: PAPER x1 \"Slot 1: Strike\" | An instant blow. | Combo: RRR"));
        // Closes the menu opened by /bindings before more inputs are sent.
        player.closeInventory();
        swap(player);
        mark = mark(player);
        clicks(player, "LRL");
        assertTrue(since(player, mark).contains("chat: combo failed"));

        swap(player);
        mark = mark(player);
        Input forward = new Input(true, false, false, false, false, false, false);
        input(new PlayerInputEvent(player, forward));
        // The second identical forward input adds no new W, since the hint then still shows one W
        // with C next.
        input(new PlayerInputEvent(player, forward));
        awaitSeen(player, mark, "actionbar: [W] C");
        // Pressing sneak is consumed as the C input; releasing it is ignored and not cancelled.
        // The drop then supplies Q and completes W C Q.
        assertTrue(input(new PlayerToggleSneakEvent(player, true)));
        assertFalse(input(new PlayerToggleSneakEvent(player, false)));
        assertTrue(input(new PlayerDropItemEvent(player, new Item(player.getLocation(), new ItemStack(Material.STONE)))));
        assertTrue(since(player, mark).contains("chat: Blink!"), String.join("\n", since(player, mark)));
        assertFalse(since(player, mark).contains("chat: combo failed"));
    }

    @Test
    void afterAReloadDropOpensOnceAndSwapIsAnInput() {
        Player player = warrior("ComboDrop");
        write(engine(TestServer.folder(), "config/config-spells.yml"), SPELLS.formatted("DROP_ITEM"));
        // The old caster is kept so the wait below can tell when reload has put a new
        // ClickComboCaster on the profile.
        Object old = profile(player).getQuickcaster().get();
        TestServer.console("mythicrpg reload");
        TestServer.await(() -> profile(player) != null && profile(player).getQuickcaster().orElse(null) instanceof ClickComboCaster c && c != old);
        try {
            // With DROP_ITEM as activator, the drop opens the session.
            assertTrue(input(new PlayerDropItemEvent(player, new Item(player.getLocation(), new ItemStack(Material.STONE)))));
            int mark = mark(player);
            clicks(player, "L");
            awaitSeen(player, mark, "actionbar: [L] R/L");
            // Swap is now an ordinary input (shown as F), so L F matches nothing and the combo
            // fails while the swap stays cancelled.
            assertTrue(swap(player));
            assertTrue(since(player, mark).containsAll(List.of("actionbar: [L F]", "chat: combo failed")));
        } finally {
            // Restores SWAP_HANDS even if an assertion failed, since the other tests rely on it.
            write(engine(TestServer.folder(), "config/config-spells.yml"), SPELLS.formatted("SWAP_HANDS"));
            TestServer.console("mythicrpg reload");
        }
    }

    @Test
    void oneClickSeenByTheInteractAndAttackListenersInOneTickCountsOnce() {
        Player player = warrior("ComboTick");
        swap(player);
        int mark = mark(player);
        // Both events are called inside one scheduled task, so they land in the same tick; join
        // blocks until the task has run.
        Schedulers.sync().run(() -> {
            Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, null, null, EquipmentSlot.HAND));
            Bukkit.getPluginManager().callEvent(new PrePlayerAttackEntityEvent(player, new Item(player.getLocation(), new ItemStack(Material.STONE))));
        }).join();
        awaitSeen(player, mark, "actionbar: [L] R/L");
        clicks(player, "RL");
        assertTrue(since(player, mark).contains("chat: Strike!"));
        // Had the click counted twice, L L then R would finish LLR on unbound slot 2 and a failure
        // line would appear.
        assertEquals(List.of(), since(player, mark).stream().filter(l -> l.contains("failed")).toList());
    }
}
