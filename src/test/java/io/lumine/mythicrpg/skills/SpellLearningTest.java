/*
 * Checks the ways a player comes to know a spell: console commands, a written-book tome, a sign,
 * skill mechanics and an archetype choice, plus the LEARNSPELL trigger and the rules of /cast. One
 * server is booted for the whole class, and the pack from SpellPack.write stays loaded across
 * tests. Each test joins its own player under a unique name, so spells learned in one test never
 * leak into another. Commands run either as the player through TestServer.type or through
 * TestServer.console. Every line shown to a player is recorded by TestServer.seen, and the
 * assertions search those lines.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.profiles.Profile;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static io.lumine.mythicrpg.skills.SpellPack.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Learning spells (admin commands, tomes, signs, mechanics, archetype unlocks), the LEARNSPELL trigger and /cast's own rules. */
class SpellLearningTest {

    @BeforeAll
    static void boot() {
        // The pack and spell config are written into the fresh server folder before it boots. The
        // "1s" argument becomes the global cooldown, which is why later tests sleep 1100 ms
        // between casts. "SUBTITLE" sets how cast time is displayed.
        TestServer.boot(folder -> SpellPack.write(folder, "1s", "SUBTITLE"));
    }

    @AfterAll
    static void stop() {
        // Shuts down the shared server once, after every test in the class has run.
        TestServer.stop();
    }

    private static Profile profile(Player player) {
        return TestServer.profile(player);
    }

    private static String text(List<String> lines) {
        return TestServer.text(lines);
    }

    @Test
    void adminCommandsTeachListShowAndUnlearnSpells() {
        Player p = TestServer.join("LearnAdmin");
        // The joined player is not op, so typing the command gives only the permission line
        // asserted below. The console then runs the same teach, and the ":3" suffix sets SP_Cool
        // to level 3.
        List<String> shown = TestServer.type(p, "/mythicrpg spells teach LearnAdmin SP_Cool:3 5");
        TestServer.console("mythicrpg spells teach LearnAdmin SP_Cool:3 5");
        // With no ":level" suffix the spell is taught at level 1, as the listing further down
        // confirms.
        assertTrue(text(TestServer.console("mythicrpg spells teach LearnAdmin SP_Bolt")).contains("You taught the skill SP_Bolt to LearnAdmin."));
        assertEquals(3, profile(p).getLearnedSkills().get("SP_Cool").getLevel());
        // The "learned ..." line comes from the global ~onLearnSpell skill in config-spells.yml,
        // so it proves the trigger fired on an admin teach.
        assertSaid(TestServer.seen(p), "learned SP_Cool");
        assertSaid(TestServer.seen(p), "You learned the spell SP_Cool");
        assertEquals(List.of("chat: You do not have permission to use this command."), shown);

        String list = text(TestServer.console("mythicrpg spells get LearnAdmin"));
        // The listing records where each spell came from, here ADMIN[CONSOLE]. SP_Bolt must appear
        // before SP_Cool even though SP_Cool was taught first, so the list is not in teaching
        // order.
        assertTrue(list.contains("- SP_Bolt (SP_Bolt): Level 1 | Sources: ADMIN[CONSOLE] (Level 1)")
                && list.indexOf("SP_Bolt") < list.indexOf("SP_Cool"), list);
        assertTrue(text(TestServer.console("mythicrpg spells info LearnAdmin SP_Cool")).contains("Level: 3"));
        // SP_Ward exists in the pack but was never taught, so info reports that the player does
        // not know it.
        assertTrue(text(TestServer.console("mythicrpg spells info LearnAdmin SP_Ward")).contains("Player does not know that spell"));

        // Each bad argument has its own message: an unknown player, an unknown spell, and a level
        // after the colon that is not numeric.
        assertTrue(text(TestServer.console("mythicrpg spells teach Nobody SP_Cool")).contains("Player not found"));
        assertTrue(text(TestServer.console("mythicrpg spells teach LearnAdmin SP_Nope")).contains("Spell not found"));
        assertTrue(text(TestServer.console("mythicrpg spells teach LearnAdmin SP_Ward:x")).contains("Spell level must be a number"));
        // The -s flag silences all output, even when teaching fails because the spell does not
        // exist.
        assertTrue(TestServer.console("mythicrpg spells teach -s LearnAdmin SP_Nope").isEmpty());

        assertTrue(text(TestServer.console("mythicrpg spells unlearn LearnAdmin SP_Cool")).contains("You unlearned the spell SP_Cool"));
        assertSaid(TestServer.seen(p), "You forgot the spell SP_Cool");
        assertFalse(profile(p).getLearnedSkills().containsKey("SP_Cool"));
        // /cast only accepts learned spells, so once SP_Cool is unlearned it reads as unknown even
        // though the pack still defines it.
        assertTrue(text(TestServer.type(p, "/cast SP_Cool")).contains("Unknown spell"));
    }

    @Test
    void tomeTeachesItsLevelOncePerUseAndCrumblesWhenUsedUp() {
        Player p = TestServer.join("LearnTome");
        // Op is needed for the tome command. The second argument is the number of uses, as the
        // "Uses must be a number" error on the next line shows.
        p.setOp(true);
        TestServer.type(p, "/mythicrpg spells tome get SP_Cool:2 2");
        assertTrue(text(TestServer.type(p, "/mythicrpg spells tome get SP_Cool x")).contains("Uses must be a number"));
        // The new tome lands in the held slot, and read() takes it from the main hand.
        ItemStack tome = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
        assertEquals(Material.WRITTEN_BOOK, tome.getType());

        read(p);
        assertEquals(2, profile(p).getLearnedSkills().get("SP_Cool").getLevel());
        assertEquals("TOME", profile(p).getLearnedSkills().get("SP_Cool").getSources().iterator().next().getSource().name());
        // A read while the spell is already known is refused and the book stays in hand. Later,
        // after unlearning, one more read still works, which shows the refused read spent none of
        // the two uses.
        assertTrue(text(read(p)).contains("You already know that spell"));
        assertEquals(Material.WRITTEN_BOOK, p.getInventory().getItemInMainHand().getType());

        // With no player name, unlearn acts on the player who typed it.
        TestServer.type(p, "/mythicrpg spells unlearn SP_Cool");
        // This read spends the second and last use, so the tome teaches the spell and then
        // crumbles. The hand may then hold null or AIR, and both are accepted.
        read(p);
        assertTrue(profile(p).getLearnedSkills().containsKey("SP_Cool"));
        assertTrue(text(TestServer.seen(p)).contains("The tome crumbles to dust after you read it."));
        ItemStack left = p.getInventory().getItemInMainHand();
        assertTrue(left == null || left.getType() == Material.AIR);
    }

    private static List<String> read(Player p) {
        // Only the lines produced by this interaction are returned, by slicing the recorded list
        // from its size before the event. This relies on seen only ever appending.
        int before = TestServer.seen(p).size();
        // A right-click in the air with the main-hand item and no block is how reading a tome is
        // simulated.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItemInMainHand(), null, EquipmentSlot.HAND));
        List<String> all = TestServer.seen(p);
        return all.subList(before, all.size());
    }

    @Test
    void learnSignIsMadeByAdminsOnlyAndTeachesItsSpellWhenClicked() {
        Player admin = TestServer.join("LearnSignAdmin");
        admin.setOp(true);
        Player p = TestServer.join("LearnSignUser");
        // The block is made a sign first so that place() can cast its state to Sign.
        Block block = p.getWorld().getBlockAt(5, 64, 5);
        block.setType(Material.OAK_SIGN);

        // A non-op player may not create a learn sign, so the edit is cancelled.
        SignChangeEvent denied = place(p, block, "[Learn Spell]", "SP_Bolt");
        assertTrue(denied.isCancelled());
        // A lowercase header is accepted, since the same header with a valid spell succeeds below.
        // This cancel is caused only by the unknown spell.
        SignChangeEvent unknown = place(admin, block, "[learn spell]", "SP_Nope");
        assertTrue(unknown.isCancelled());
        assertTrue(text(TestServer.seen(admin)).contains("The spell you entered was not found."));
        SignChangeEvent made = place(admin, block, "[learn spell]", "SP_Bolt");
        assertFalse(made.isCancelled());
        assertTrue(text(TestServer.seen(admin)).contains("You created a spell sign!"));

        // A right-click on the sign teaches SP_Bolt, and the spell's source is recorded as SIGN.
        click(p, block);
        assertEquals("SIGN", profile(p).getLearnedSkills().get("SP_Bolt").getSources().iterator().next().getSource().name());
        int before = TestServer.seen(p).size();
        click(p, block);
        // Only lines seen after the second click are searched, so the message cannot come from the
        // first click.
        assertTrue(text(TestServer.seen(p).subList(before, TestServer.seen(p).size())).contains("You already know that spell."));
    }

    /** Fires the sign edit and, unless cancelled, writes the lines on the sign as the game does. */
    private static SignChangeEvent place(Player player, Block block, String... lines) {
        // Only the first two given lines are used, and the last two sign lines are always blank.
        SignChangeEvent event = new SignChangeEvent(block, player, new String[] {lines[0], lines[1], "", ""});
        Bukkit.getPluginManager().callEvent(event);
        // The event's lines, not the arguments, are copied onto the sign, so any change a listener
        // made to them is what a later click reads.
        if (!event.isCancelled()) {
            Sign sign = (Sign) block.getState();
            for (int i = 0; i < 4; i++) {
                sign.setLine(i, event.getLine(i));
            }
        }
        return event;
    }

    private static void click(Player player, Block block) {
        // The click carries no item and targets the block with the main hand.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, block, EquipmentSlot.HAND));
    }

    @Test
    void teachAndForgetMechanicsChangeTheCastersSpells() {
        Player p = TestServer.join("LearnMech");
        // Both spells must be learned before they can be cast.
        teach(p, "SP_Teach");
        teach(p, "SP_Forget");
        // SP_Teach runs teachRPGSpell with level 2, so SP_Cool is learned at level 2 with MECHANIC
        // as its source data.
        TestServer.type(p, "/cast SP_Teach");
        assertEquals(2, profile(p).getLearnedSkills().get("SP_Cool").getLevel());
        assertEquals("MECHANIC", profile(p).getLearnedSkills().get("SP_Cool").getSources().iterator().next().getSourceData());
        // The learn message is polled for rather than checked at once.
        awaitChat(p, "learned SP_Cool");
        // This waits past the 1 s global cooldown; without it the next /cast would be refused as
        // too quick.
        sleep(1100);
        TestServer.type(p, "/cast SP_Forget");
        assertNull(profile(p).getLearnedSkills().get("SP_Cool"));
    }

    @Test
    void archetypeUnlocksItsSpellsWhichUnlearningCannotRemove() {
        Player p = TestServer.join("LearnMage");
        // Choosing the Mage class grants Fireball, with ARCHETYPE as its source.
        TestServer.type(p, "/archetype choose Class Mage");
        assertEquals("ARCHETYPE", profile(p).getLearnedSkills().get("Fireball").getSources().iterator().next().getSource().name());
        assertSaid(TestServer.seen(p), "learned Fireball");
        // A console unlearn leaves an archetype-granted spell in place, and it stays castable.
        TestServer.console("mythicrpg spells unlearn LearnMage Fireball");
        assertTrue(profile(p).getLearnedSkills().containsKey("Fireball"));
        assertTrue(profile(p).getCastableSpell("Fireball").isPresent());
    }

    @Test
    void castCommandChecksTheGlobalCooldownAndItsArgumentsAndShowsCastTimeAsConfigured() {
        Player p = TestServer.join("LearnCast");
        teach(p, "Strike");
        // /cast with no arguments prints its usage.
        assertTrue(text(TestServer.type(p, "/cast")).contains("/cast [-s] <spell>"));
        // -s suppresses even the unknown-spell reply.
        assertTrue(TestServer.type(p, "/cast -s Nothing").isEmpty());
        assertTrue(text(TestServer.type(p, "/cast Nothing")).contains("Unknown spell"));
        assertSaid(TestServer.type(p, "/cast Strike"), "Strike!");
        // A second cast straight after the first falls inside the 1 s global cooldown and is
        // refused.
        assertTrue(text(TestServer.type(p, "/cast Strike")).contains("You are casting too quickly"));
        sleep(1100);
        // After the cooldown a silent cast still runs the spell, and the skill's own chat line
        // still appears.
        assertSaid(TestServer.type(p, "/cast -s Strike"), "Strike!");

        teach(p, "SP_Quick");
        // The sleep clears the global cooldown left by the Strike cast above.
        sleep(1100);
        TestServer.type(p, "/cast SP_Quick");
        awaitChat(p, "Quick done");
        // SP_Quick has a cast time, and with SUBTITLE display it shows as a title line with an
        // empty title and a subtitle that starts with the spell name.
        assertTrue(TestServer.seen(p).stream().anyMatch(l -> l.startsWith("title:  | SP_Quick [")), "cast time shown as subtitle");
    }
}
