/*
 * Drives /party through player commands, player quits and menu clicks, then checks the chat each
 * member sees and the party state held by the party manager. A player with no party maps to null
 * through party(), so a disbanded or left party is asserted with assertNull. Leadership passes to
 * the earliest remaining member when the leader leaves or quits, and a party with one member left
 * is disbanded. Party chat sends one message or toggles a mode that redirects normal chat. Loot
 * from a killed mob is handed out in turn to members in range.
 */
package io.lumine.mythicrpg.social;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.party.Party;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.seen;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /party on the shipped settings (max size 5, ROUND_ROBIN loot within 30 blocks, party chat on). */
class PartyTest {

    private static Party party(Player player) {
        // Returns null instead of an Optional when the player is in no party.
        return MythicRPG.inst().getPartyManager().getParty(player.getUniqueId()).orElse(null);
    }

    private static String last(Player player, String line) {
        return type(player, line).getLast();
    }

    @Test
    void createInviteAcceptListPromoteAndLeave() {
        Player lead = join("PtyLead"), mate = join("PtyMate");
        assertEquals("chat: You created a party.", last(lead, "/party create"));
        assertEquals("chat: Invited PtyMate to your party.", last(lead, "/party invite PtyMate"));
        assertEquals("chat: PtyLead invited you to their party. Use /party accept to join.", seen(mate).getLast());
        assertEquals("chat: You joined PtyLead's party.", last(mate, "/party accept"));
        assertTrue(seen(lead).containsAll(List.of("chat: PtyMate joined the party.", "chat: Welcome PtyMate! Party size 2.0")));
        // The star marks the leader, and 2/5 shows the member count against the maximum size of 5.
        assertEquals(List.of("chat: Party (2/5):", "chat:  ★ PtyLead", "chat:  - PtyMate"), type(mate, "/p list"));

        // Promote matches the name without regard to case, and the confirmation is its first reply
        // line.
        assertEquals("chat: You promoted PtyMate to party leader.", type(lead, "/party promote ptymate").getFirst());
        assertTrue(party(lead).isLeader(mate.getUniqueId()));
        // After promoting someone, the old leader loses leader-only commands.
        assertEquals("chat: Only the party leader can do that.", last(lead, "/party disband"));
        // one of two leaving ends the party for both
        assertEquals("chat: You left the party.", type(lead, "/party leave").getFirst());
        assertEquals("chat: The party has been disbanded.", seen(mate).getLast());
        assertNull(party(mate));
        assertEquals("chat: You are not in a party.", last(mate, "/party list"));
    }

    @Test
    void inviteAndAnswerErrors() {
        Player a = join("PtyErrA"), b = join("PtyErrB"), c = join("PtyErrC");
        assertEquals("chat: You cannot invite yourself.", last(a, "/party invite PtyErrA"));
        assertEquals("chat: Player not found or offline.", last(a, "/party invite Nobody"));
        assertTrue(last(a, "/party invite").contains("/party invite <player>"));
        assertEquals("chat: You have no pending party invite.", last(b, "/party accept"));
        assertEquals("chat: You have no pending party invite.", last(b, "/party deny"));

        // an invite from someone with no party creates theirs; a plain member may not invite
        type(a, "/party invite PtyErrB");
        // Inviting with no party first creates one, led by the inviter.
        assertTrue(party(a).isLeader(a.getUniqueId()));
        assertEquals("chat: You are already in a party.", last(a, "/party create"));
        type(b, "/party accept");
        assertEquals("chat: Only the party leader can do that.", last(b, "/party invite PtyErrC"));
        assertEquals("chat: PtyErrB is already in a party.", last(c, "/party invite PtyErrB"));

        // a denied invite tells the inviter; an invite to a party disbanded since reads as expired
        type(a, "/party invite PtyErrC");
        assertEquals("chat: You declined the party invite.", last(c, "/party deny"));
        assertEquals("chat: PtyErrC declined your party invite.", seen(a).getLast());
        type(a, "/party invite PtyErrC");
        type(c, "/party create");
        // A player already in a party cannot accept an invite, and c's own one-member party ends
        // when c leaves.
        assertEquals("chat: You are already in a party.", last(c, "/party accept"));
        type(c, "/party leave");
        type(a, "/party invite PtyErrC");
        type(a, "/party disband");
        // The invite to a party that has since been disbanded is gone.
        assertEquals("chat: You have no pending party invite.", last(c, "/party accept"));
        assertNull(party(a));
        assertNull(party(b));
    }

    @Test
    void leaderLeavingOrQuittingHandsOverAndKickRules() {
        Player a = join("PtyHandA"), b = join("PtyHandB"), c = join("PtyHandC"), d = join("PtyHandD");
        // Three invited members plus the leader give a party of 4, within the maximum of 5.
        for (Player p : List.of(b, c, d)) {
            type(a, "/party invite " + p.getName());
            type(p, "/party accept");
        }
        assertEquals(4, party(a).size());
        type(a, "/party leave");
        // The lead passes to members in join order, so b, the first to join after a, takes over.
        assertTrue(party(b).isLeader(b.getUniqueId()), "first member after the leader takes over");
        assertTrue(seen(c).containsAll(List.of("chat: PtyHandA left the party.", "chat: PtyHandB is now the party leader.")));

        assertEquals("chat: Use /party leave to leave your own party.", last(b, "/party kick PtyHandB"));
        // The typed name is echoed back in the error even when no such player exists.
        assertEquals("chat: Nobody is not in your party.", last(b, "/party kick Nobody"));
        // Promoting yourself is reported the same way as promoting a non-member.
        assertEquals("chat: PtyHandB is not in your party.", last(b, "/party promote PtyHandB"));
        assertEquals("chat: Only the party leader can do that.", last(c, "/party kick PtyHandD"));

        Bukkit.getServer().quit("PtyHandB");
        assertTrue(party(c).isLeader(c.getUniqueId()), "a quitting leader hands over too");
        // Kicking d leaves c alone, so the party is disbanded straight after the kick.
        type(c, "/party kick PtyHandD");
        assertEquals("chat: You were removed from the party.", seen(d).getLast());
        assertEquals("chat: PtyHandD was removed from the party.", seen(c).getLast());
        assertNull(party(c), "a party left with one member is disbanded");
    }

    @Test
    void partyChatMessageAndToggleReplacePublicChat() {
        Player a = join("PtyChatA"), b = join("PtyChatB"), out = join("PtyChatOut");
        // /party chat with no party is refused before any message or toggle is handled.
        assertEquals("chat: You are not in a party.", last(a, "/party chat"));
        type(a, "/party invite PtyChatB");
        type(b, "/party accept");

        // With text, /party chat sends that one message only to party members.
        type(a, "/party chat hello team");
        assertEquals("chat: [Party] PtyChatA: hello team", seen(b).getLast());
        assertFalse(text(seen(out)).contains("hello team"));

        // With no text, /party c toggles the mode, and the next two normal chat lines from b show
        // which way it was switched.
        assertEquals("chat: Party chat enabled.", last(b, "/party c"));
        b.chat("secret plan");
        assertEquals("chat: [Party] PtyChatB: secret plan", seen(a).getLast());
        assertFalse(text(seen(out)).contains("secret plan"), "public chat does not get it");
        assertEquals("chat: Party chat disabled.", last(b, "/party chat"));
        b.chat("open words");
        assertTrue(text(seen(out)).contains("open words"));
    }

    @Test
    void partyMenuPromotesOnMemberClickAndLeaveButtonLeaves() {
        Player a = join("PtyGuiA"), b = join("PtyGuiB"), c = join("PtyGuiC");
        assertEquals("chat: You are not in a party.", last(a, "/party gui"));
        for (Player p : List.of(b, c)) {
            type(a, "/party invite " + p.getName());
            type(p, "/party accept");
        }
        List<String> menu = type(b, "/party gui");
        // The menu lists members from slot 10 in party order, and the leader is shown with a
        // golden helmet.
        assertTrue(menu.contains("slot 10: GOLDEN_HELMET x1 \"PtyGuiA (leader)\" | Online"), text(menu));
        assertTrue(menu.contains("slot 12: PLAYER_HEAD x1 \"PtyGuiC\" | Online"), "no promote line for a member: " + menu);
        // A member's click on a member head changes nothing.
        b.click(12, ClickType.LEFT);
        assertTrue(party(a).isLeader(a.getUniqueId()), "a member's click promotes nobody");

        List<String> lead = type(a, "/party gui");
        assertTrue(lead.contains("slot 11: PLAYER_HEAD x1 \"PtyGuiB\" | Online | Click to promote"), text(lead));
        // Only the leader's menu offers promotion, and after the click the menu reopens with b as
        // leader.
        a.click(11, ClickType.LEFT);
        assertTrue(party(a).isLeader(b.getUniqueId()));
        assertTrue(seen(a).contains("slot 11: GOLDEN_HELMET x1 \"PtyGuiB (leader)\" | Online"), "the menu reopens");

        // Slot 22 is the leave button. After a leaves, the party keeps b and c in their join
        // order.
        a.click(22, ClickType.LEFT);
        assertTrue(seen(a).contains("chat: You left the party."));
        assertEquals(List.of(b.getUniqueId(), c.getUniqueId()), party(b).getMemberIds());
    }

    @Test
    void roundRobinLootGoesInTurnToMembersWithinTheRadius() {
        Player a = join("PtyLootA"), b = join("PtyLootB"), far = join("PtyLootFar");
        for (Player p : List.of(b, far)) {
            type(a, "/party invite " + p.getName());
            type(p, "/party accept");
        }
        // Far is moved 100 blocks away, beyond the 30-block loot radius.
        far.teleport(far.getLocation().add(100, 0, 0));
        kill(b);
        // the bandit drops gold, emerald, diamond; the turn starts at the leader: gold to A, the emerald
        // stays with the killer B (it falls), the diamond skips Far and goes to A
        assertTrue(a.getInventory().contains(Material.GOLD_INGOT) && a.getInventory().contains(Material.DIAMOND));
        assertFalse(a.getInventory().contains(Material.EMERALD) || b.getInventory().contains(Material.EMERALD));
        // An empty inventory shows up as all null slots, so this proves Far received nothing.
        assertTrue(Arrays.stream(far.getInventory().getContents()).allMatch(i -> i == null));
    }

    /** The killer kills the example pack's bandit (drops: gold, emerald, diamond) next to them. */
    static void kill(Player killer) {
        // The mob is spawned at the killer and given 100 damage credited to the killer, so the
        // kill counts as theirs. Asserting that it is dead makes sure its drops have already been
        // handed out before the caller checks inventories.
        LivingEntity mob = (LivingEntity) MythicBukkit.inst().getMobManager().spawnMob("ExampleBandit", killer.getLocation()).getEntity().getBukkitEntity();
        mob.damage(100, killer);
        assertTrue(mob.isDead());
    }
}
