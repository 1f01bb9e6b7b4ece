/*
 * Boots the RpgPack server and drives reagents through joined players. Amounts are set and read on
 * the profile, and spells are cast either through the pack's cast helper or by typing /cast.
 * Results are checked as resource amounts, action-bar text or chat lines. Talent investment
 * through console commands raises a stat, which shows how stat-based limits move.
 */
package io.lumine.mythicrpg.reagents;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.points.RpgPack;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.reagents.SkillResource;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.points.RpgPack.assertSaid;
import static io.lumine.mythicrpg.points.RpgPack.cast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** reagents.yml resources: limits from numbers or stats, bar states, modifyresource, hasreagent and the reagent targeters. */
class ReagentsTest {

    @BeforeAll
    static void boot() {
        RpgPack.boot();
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    /**
     * Throws if the reagent is not registered, and both "mana" and "Mana" resolve here.
     */
    private static SkillResource reagent(String name) {
        return MythicRPG.inst().getSkillManager().getReagentManager().getReagent(name).orElseThrow();
    }

    private static double amount(Player p, String name) {
        return TestServer.profile(p).getResourceAmount(reagent(name));
    }

    @Test
    void mageRegainsManaOnItsTimerAndSpendsItOnFireball() {
        Player p = TestServer.join("ReaMage");
        TestServer.type(p, "/class choose Class Mage");
        // A fresh Mage has too little mana to cast Fireball.
        assertSaid(TestServer.type(p, "/cast Fireball"), "Cast Failed: Missing required reagents.");
        // Waits for the mana timer to bring the amount to at least 20.
        TestServer.await(() -> amount(p, "mana") >= 20);
        List<String> shown = TestServer.type(p, "/cast Fireball");
        assertFalse(shown.contains("chat: Cast Failed: Missing required reagents."), shown.toString());
        // The spell's own message arrives after the cast, so it is polled.
        TestServer.await(() -> TestServer.seen(p).contains("chat: Fireball!"));
    }

    @Test
    void modifyResourceClampsToNumberAndStatLimits() {
        Player p = TestServer.join("ReaClamp");
        TestServer.profile(p).setResourceAmount(reagent("Mana"), 1);
        // Starting from mana 1, RT_Rage leaves Rage at 1 and Mana at 0.
        cast(p, "RT_Rage");
        assertEquals(1.0, amount(p, "Rage"));
        assertEquals(0.0, amount(p, "Mana"));
        cast(p, "RT_Drain");
        // RT_Drain drops Rage to -5, and Odd ends at 69.
        assertEquals(-5.0, amount(p, "Rage"));
        assertEquals(69.0, amount(p, "Odd"));
        TestServer.profile(p).setResourceAmount(reagent("Mana"), 150);
        // 150 is clamped to the Mana maximum of 100.
        assertEquals(100.0, amount(p, "Mana"));
        console("mythicrpg points add -s ReaClamp TalentPoint 2");
        // Two points in Haste raise the stat that the Rage limit reads. Two casts from -5 stop at
        // 1 as before, and the third now reaches 2.
        console("mythicrpg talents invest -s ReaClamp Tricks Haste 2");
        TestServer.type(p, "/cast RT_Rage");
        TestServer.type(p, "/cast RT_Rage");
        assertEquals(1.0, amount(p, "Rage"));
        TestServer.type(p, "/cast RT_Rage");
        assertEquals(2.0, amount(p, "Rage"));
    }

    @Test
    void barStateIsTheFirstWhoseConditionsHoldAndDrawsTheAmount() {
        Player p = TestServer.join("ReaBar");
        Profile profile = TestServer.profile(p);
        SkillResource rage = reagent("Rage");
        profile.setResourceAmount(rage, -5);
        // At -5 the first matching bar state is the low one, which prints the raw amount.
        assertEquals(Optional.of("low -5.0"), rage.getActionBarDisplay(profile));
        profile.setResourceAmount(rage, 1);
        assertEquals(Optional.of("Rage [####] 100%"), rage.getActionBarDisplay(profile));
        console("mythicrpg points add -s ReaBar TalentPoint 2");
        console("mythicrpg talents invest -s ReaBar Tricks Haste 2");
        // With the limit raised to 2 by Haste, the same amount of 1 fills half the bar: 1 / 2 =
        // 50%.
        assertEquals(Optional.of("Rage [###.] 50%"), rage.getActionBarDisplay(profile));
    }

    @Test
    void hasReagentAndReagentTargetersMatchTheAmount() {
        Player p = TestServer.join("ReaCheck");
        Player far = TestServer.join("ReaFar");
        // The far player holds Rage 1 but stands at (100, 64, 100), away from the caster.
        TestServer.profile(far).setResourceAmount(reagent("Rage"), 1);
        far.teleport(new Location(far.getWorld(), 100, 64, 100));
        List<String> shown = cast(p, "RT_Reagents");
        // With the caster at zero, no amount-based line shows for the caster.
        assertFalse(shown.contains("chat: rage 1") || shown.contains("chat: pwr"), shown.toString());
        TestServer.profile(p).setResourceAmount(reagent("Rage"), 1);
        TestServer.profile(p).setResourceAmount(reagent("Mana"), 18);
        shown = TestServer.type(p, "/cast RT_Reagents");
        for (String line : List.of("rage 1", "mana 18", "pwr", "pirwr")) {
            assertSaid(shown, line);
        }
        assertFalse(shown.contains("chat: no amount"));
        List<String> farSeen = TestServer.seen(far);
        // The far player gets "pwr" once from each of the two casts but never "pirwr", so only the
        // second targeter is bounded by distance.
        assertEquals(2, farSeen.stream().filter("chat: pwr"::equals).count());
        assertFalse(farSeen.contains("chat: pirwr"));
    }
}
