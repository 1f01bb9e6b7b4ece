/*
 * Boots a test server with hot-bar quickcasting and checks how the bar opens, casts and closes,
 * reading the bar's state through the profile's quickcaster and the lines the player was shown.
 * Two global skills print a chat line on every open and close, so the tests can see both
 * transitions. The config template fills three values (activation, offset keys, display type);
 * tests that change them go through reload, which writes the file, reloads and waits for the
 * profile to hold a new bar. Each such test restores the defaults in a finally block because every
 * test shares one server.
 */
package io.lumine.mythicrpg.casting;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.profiles.casting.QuickCaster;
import io.lumine.mythicrpg.profiles.casting.bar.HotBar;
import io.lumine.mythicrpg.profiles.casting.bar.HotBarButton;
import io.lumine.mythichud.api.HudHolder;
import io.lumine.mythichud.api.element.layout.HudLayout;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.type;
import static io.lumine.mythicrpg.casting.CastingKit.awaitSeen;
import static io.lumine.mythicrpg.casting.CastingKit.check;
import static io.lumine.mythicrpg.casting.CastingKit.engine;
import static io.lumine.mythicrpg.casting.CastingKit.fire;
import static io.lumine.mythicrpg.casting.CastingKit.hold;
import static io.lumine.mythicrpg.casting.CastingKit.mark;
import static io.lumine.mythicrpg.casting.CastingKit.run;
import static io.lumine.mythicrpg.casting.CastingKit.since;
import static io.lumine.mythicrpg.casting.CastingKit.warrior;
import static io.lumine.mythicrpg.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The hot bar opened by swapping hands, with the open/close triggers as global skills, and its display types. */
class HotBarTest {
    /**
     * Template with three %s slots filled in order: the activation (a string), OffsetKeys (a
     * boolean) and the display type (a string). DisableWhileSneaking is what makes a swap while
     * sneaking do nothing.
     */
    private static final String SPELLS = """
            Configuration:
              GlobalSkills:
              - message{m="bar opened"} @self ~onQuickcastOpen
              - message{m="bar closed"} @self ~onQuickcastClose
              Casting:
                QuickCasting:
                  Method: HOTBAR
                  Activation: %s
                  DisableWhileSneaking: true
                  HotBar:
                    OffsetKeys: %s
                  Display:
                    Type: %s
            """;

    @BeforeAll
    static void boot() {
        // SWAP_HANDS, false and ACTION_MESSAGE are the defaults that every reload in a finally
        // block puts back.
        TestServer.boot(folder -> write(engine(folder, "config/config-spells.yml"), SPELLS.formatted("SWAP_HANDS", false, "ACTION_MESSAGE")));
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    private static boolean swap(Player player) {
        // Unlike the combo tests this fires without a pause; the return value is whether the bar
        // consumed the swap.
        return fire(new PlayerSwapHandItemsEvent(player, player.getInventory().getItemInMainHand(), player.getInventory().getItemInOffHand()));
    }

    private static boolean active(Player player) {
        // Throws if the profile has no quickcaster; isActive is true while the bar is open.
        return profile(player).getQuickcaster().get().isActive();
    }

    @Test
    void swapHandsOpensTheBarAndANumberKeyCastsTheBoundSpell() {
        Player player = warrior("HotSteve");
        int mark = mark(player);
        assertTrue(swap(player));
        assertTrue(active(player));
        assertEquals(5, player.getInventory().getHeldItemSlot());
        // Warrior binds only slot 1, so the action-bar display lists just key 1 with Strike.
        awaitSeen(player, mark, "actionbar: [[1] Strike]");
        assertTrue(since(player, mark).contains("chat: bar opened"));

        mark = mark(player);
        // hold returns true when the bar consumed the key change; key index 0 casts slot 1, closes
        // the bar and leaves the selection at 0.
        assertTrue(hold(player, 0));
        assertTrue(since(player, mark).containsAll(List.of("chat: Strike!", "chat: bar closed")));
        assertFalse(active(player));
        assertEquals(0, player.getInventory().getHeldItemSlot());
    }

    @Test
    void theOpenBarBlocksBoundSlotsAndClosesOnToggleOrInventory() {
        Player player = warrior("HotRules");
        // With the bar closed, changing the held slot is not intercepted.
        assertFalse(hold(player, 7));
        player.setSneaking(true);
        assertFalse(swap(player));
        assertFalse(active(player));
        player.setSneaking(false);
        swap(player);
        assertTrue(active(player));
        // Index 6 is not one of the bar's keys, so it is passed through and the bar stays open.
        assertFalse(hold(player, 6));
        assertTrue(active(player));

        // While the bar is open some inventory clicks and number-key swaps are blocked: hotbar
        // button 2 is cancelled, button 6 is not.
        assertTrue(player.click(5, ClickType.LEFT).isCancelled());
        assertFalse(player.click(5 + 7, ClickType.LEFT).isCancelled());
        assertTrue(fire(new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER, 20, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 2)));
        assertFalse(fire(new InventoryClickEvent(player.getOpenInventory(), InventoryType.SlotType.CONTAINER, 20, ClickType.NUMBER_KEY, InventoryAction.HOTBAR_SWAP, 6)));

        Item button = new Item(player.getLocation(), ((HotBar) profile(player).getQuickcaster().get()).getIcon(1).clone());
        fire(new PlayerDropItemEvent(player, button));
        // A dropped copy of a bar icon is removed at once, so bar icons never stay in the world as
        // items.
        assertTrue(button.isDead());

        int mark = mark(player);
        // Index 2 maps to slot 3, which is empty: the key is still consumed and closes the bar,
        // but nothing is cast.
        assertTrue(hold(player, 2));
        assertFalse(active(player));
        assertFalse(since(player, mark).contains("chat: Strike!"));

        swap(player);
        assertTrue(swap(player));
        assertFalse(active(player));
        swap(player);
        // Opening the /bindings menu closes an open bar.
        type(player, "/bindings");
        assertFalse(active(player));
    }

    @Test
    void aBarClosedByDeathOrCreativeOpensAgainOnRespawnOrLeavingCreative() {
        Player player = warrior("HotDeath");
        swap(player);
        int mark = mark(player);
        TestServer.get().sync(() -> player.setHealth(0)); // the stand-in respawns the player at once
        // The bar closes on death and the close skill runs; because the player respawns at once,
        // the bar is already open again.
        assertTrue(since(player, mark).contains("chat: bar closed"));
        assertTrue(active(player));

        TestServer.get().sync(() -> player.setGameMode(GameMode.CREATIVE));
        assertFalse(active(player));
        TestServer.get().sync(() -> player.setGameMode(GameMode.SURVIVAL));
        // Reopening after leaving creative is awaited rather than asserted at once, since it may
        // happen on a later tick.
        TestServer.await(() -> active(player));
    }

    @Test
    void offsetKeysSkipTheHeldKey() {
        Player player = warrior("HotOffset");
        type(player, "/cast bind Strike 2");
        try {
            reload(player, "SWAP_HANDS", true, "ACTION_MESSAGE");
            hold(player, 1);
            int mark = mark(player);
            swap(player);
            assertEquals(1, player.getInventory().getHeldItemSlot());
            // Held index 1 (key 2) is skipped, so slot 1 shows on key 1 and slot 2 moves to key 3;
            // holding index 2 then casts slot 2.
            awaitSeen(player, mark, "actionbar: [[1] Strike [3] Strike]");
            mark = mark(player);
            assertTrue(hold(player, 2));
            assertTrue(since(player, mark).contains("chat: Strike!"));
        } finally {
            reload(player, "SWAP_HANDS", false, "ACTION_MESSAGE");
        }
    }

    @Test
    void mechanicsOpenAndCloseTheBarAndTheConditionSeesIt() {
        Player player = warrior("HotMech");
        assertFalse(check(player, "isQuickcastingActive"));
        run(player, "quickcastingActivate @self");
        assertTrue(check(player, "isQuickcastingActive"));
        run(player, "quickcastingDeactivate @self");
        assertFalse(check(player, "isQuickcastingActive"));
    }

    /** Writes the settings, reloads and waits for the profile's new bar. */
    private static void reload(Player player, String activation, boolean offsetKeys, String displayType) {
        write(engine(TestServer.folder(), "config/config-spells.yml"), SPELLS.formatted(activation, offsetKeys, displayType));
        // The old bar is captured before the reload; orElse(old) makes an empty Optional during
        // the reload count as not yet replaced.
        QuickCaster old = profile(player).getQuickcaster().get();
        TestServer.console("mythicrpg reload");
        TestServer.await(() -> profile(player) != null && profile(player).getQuickcaster().orElse(old) != old);
        // Waits a little longer after the swap so the new bar has finished setting up before the
        // test goes on.
        CastingKit.settle();
    }

    private static int show(Player player, String displayType) {
        reload(player, "SWAP_HANDS", false, displayType);
        // The mark is taken after the reload so that only what /skillbar show displays is matched
        // by the caller's awaitSeen.
        int mark = mark(player);
        type(player, "/skillbar show");
        return mark;
    }

    @Test
    void dropCanBeTheActivatorInstead() {
        Player player = warrior("HotDrop");
        try {
            reload(player, "DROP_ITEM", false, "ACTION_MESSAGE");
            // With DROP_ITEM active, a swap is neither consumed nor opens the bar; each drop is
            // cancelled and toggles it instead.
            assertFalse(swap(player));
            assertFalse(active(player));
            assertTrue(fire(new PlayerDropItemEvent(player, new Item(player.getLocation(), new ItemStack(Material.STONE)))));
            assertTrue(active(player));
            assertTrue(fire(new PlayerDropItemEvent(player, new Item(player.getLocation(), new ItemStack(Material.STONE)))));
            assertFalse(active(player));
        } finally {
            reload(player, "SWAP_HANDS", false, "ACTION_MESSAGE");
        }
    }

    @Test
    void eachDisplayTypeShowsTheBoundSpells() {
        Player player = warrior("HotShow");
        try {
            // Title lines read title, then " | ", then subtitle, so TITLE fills the first part and
            // SUBTITLE the second.
            awaitSeen(player, show(player, "TITLE"), "title: [[1] Strike] | ");
            awaitSeen(player, show(player, "SUBTITLE"), "title:  | [[1] Strike]");

            show(player, "ITEM_BAR");
            // ITEM_BAR sends the icon as a fake inventory item: it carries the button lore while
            // the real slot 0 stays empty.
            ItemStack icon = MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().getFakeInventoryItem(BukkitAdapter.adapt(player), 0);
            assertEquals(HotBarButton.buttonLore, icon.getItemMeta().getLore().getFirst());
            assertNull(player.getInventory().getItem(0));

            show(player, "MYTHICHUD");
            assertEquals(List.of("casting_layout"), HudHolder.get(player).getLayouts().stream().map(HudLayout::getKey).toList());
            type(player, "/skillbar hide");
            // Hiding removes the casting layout, leaving the player with no HUD layouts.
            assertTrue(HudHolder.get(player).getLayouts().isEmpty());
        } finally {
            reload(player, "SWAP_HANDS", false, "ACTION_MESSAGE");
        }
    }
}
