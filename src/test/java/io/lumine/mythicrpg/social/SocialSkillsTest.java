/*
 * Boots one test server whose folder gets the social settings, trigger skills and spell pack
 * below, then drives named players through chat commands and spell casts and checks the chat lines
 * each player collected. The helpers build on TestServer: party forms a party by invite and
 * accept, cast teaches a spell from the console and then types /cast, and saw searches a player's
 * collected chat. All tests share the server started in boot, so each test joins its own uniquely
 * named players to keep chat and social state apart. The last test reboots the server, and stop
 * shuts down whichever server is running.
 */
package io.lumine.mythicrpg.social;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import static io.lumine.mythicrpg.TestServer.write;
import static io.lumine.mythicrpg.TestServer.await;
import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.seen;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Social settings other than the shipped ones (party of 3, SHARE loot within 10 blocks, 1 friend, 5 s expiry),
 * the social triggers as global skills, and a pack of spells using the social mechanics, conditions,
 * targeters and audiences. Boots its own server.
 */
class SocialSkillsTest {

    /**
     * Becomes config-rpg.yml. MaxSize 3 is why a fourth member is refused, MaxFriends 1 is why a
     * second friend is refused, and the 5-second expiries are why the expiry test sleeps 5200 ms.
     * Radius 10 leaves a member moved 20 blocks away out of the loot share.
     */
    static final String RPG = """
            Social:
              Party:
                MaxSize: 3
                InviteExpirySeconds: 5
                SharedLoot:
                  Mode: SHARE
                  Radius: 10
              Friends:
                MaxFriends: 1
                RequestExpirySeconds: 5
            """;
    static final String TRIGGERS = """
            Configuration:
              GlobalSkills:
            """ + String.join("", List.of("PARTYCREATE", "PARTYJOIN", "PARTYMEMBERJOIN", "PARTYLEAVE", "PARTYMEMBERLEAVE",
            "PARTYDISBAND", "PARTYLEADERCHANGE", "PARTYMEMBERDEATH").stream().map(t -> "  - message{m=\"" + t
            + " <skill.var.party-subject> <skill.var.party-leader> <skill.var.party-size>\"} @self ~on" + t + "\n").toList())
            + String.join("", List.of("FRIENDADD", "FRIENDREMOVE", "FRIENDONLINE", "FRIENDOFFLINE").stream()
            .map(t -> "  - message{m=\"" + t + " <skill.var.friend>\"} @self ~on" + t + "\n").toList());
    /**
     * Every message text is distinct, so a test can tell per player which condition, targeter or
     * audience let a line through. SO_Inspire has no Spell flag and runs here only as the skill
     * that partyBuff hands out.
     */
    static final String SPELLS = """
            SO_Rally:
              Spell: true
              Skills:
              - partyHeal{a=5;self=false} @self
              - partyMessage{m="rally from <caster.name>"} @self
              - partyBuff{s=SO_Inspire} @self
            SO_Inspire:
              Skills:
              - message{m="inspired"} @self
            SO_Gather:
              Spell: true
              Skills:
              - partyTeleport{to=LEADER} @self
            SO_Train:
              Spell: true
              Skills:
              - partyXp{g=Class;xp=250;self=false} @self
            SO_Look:
              Spell: true
              Skills:
              - message{m="look in party"} @self ?inParty
              - message{m="look leader"} @self ?isPartyLeader
              - message{m="look size 3"} @self ?partySize{s=3}
              - message{m="look friends online"} @self ?friendsOnline
              - message{m="look member"} @partyMembers
              - message{m="look near"} @partyMembersInRadius{r=10;self=false}
              - message{m="look led"} @partyLeader
              - message{m="look friend"} @onlineFriends
              - message{m="look friend in party"} @onlineFriends ?~isPartyMember
              - message{m="look member friend"} @partyMembers ?~isFriend
              - message{m="look party hears <caster.name>";audience=party{of=caster}} @self
              - message{m="look friends hear <caster.name>";audience=friends{of=caster}} @self
            """;

    @BeforeAll
    static void boot() {
        // The callback receives the new server's folder; the restart test repeats these same three
        // writes so the rebooted server keeps the same settings.
        TestServer.boot(folder -> {
            File engine = new File(folder, "plugins/MythicBukkit");
            write(new File(engine, "config/config-rpg.yml"), RPG);
            write(new File(engine, "config/config-spells.yml"), TRIGGERS);
            write(new File(engine, "packs/SocialTest/skills/Social.yml"), SPELLS);
        });
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }


    /**
     * Each member accepts before the next invite goes out, so a leader plus two members reaches
     * MaxSize 3 without a refusal.
     */
    static void party(Player leader, Player... members) {
        for (Player p : members) {
            type(leader, "/party invite " + p.getName());
            type(p, "/party accept");
        }
    }

    /**
     * Teaching through the console first means the player needs no prior copy of the spell; the
     * result is whatever type returns for the /cast.
     */
    static List<String> cast(Player player, String spell) {
        console("mythicrpg spells teach -s " + player.getName() + " " + spell);
        return type(player, "/cast " + spell);
    }

    /**
     * Searches everything the player has seen so far, not only the last command's output, adding
     * the "chat: " prefix those entries carry.
     */
    static boolean saw(Player player, String line) {
        return seen(player).contains("chat: " + line);
    }

    @Test
    void partyTriggersCarryLeaderSizeAndSubject() {
        Player a = join("SoTrgA"), b = join("SoTrgB"), c = join("SoTrgC");
        // Creating a party fires PARTYCREATE and the creator's own PARTYJOIN together, each with
        // size 1.0; sizes print as decimals.
        List<String> created = type(a, "/party create");
        assertTrue(created.containsAll(List.of("chat: PARTYCREATE SoTrgA SoTrgA 1.0", "chat: PARTYJOIN SoTrgA SoTrgA 1.0")), text(created));
        party(a, b, c);
        // The joiner gets PARTYJOIN, existing members get PARTYMEMBERJOIN, and in both the subject
        // is the player who joined.
        assertTrue(saw(b, "PARTYJOIN SoTrgB SoTrgA 2.0") && saw(a, "PARTYMEMBERJOIN SoTrgC SoTrgA 3.0"), text(seen(a)));
        type(a, "/party promote SoTrgC");
        assertTrue(saw(b, "PARTYLEADERCHANGE SoTrgC SoTrgC 3.0"));
        b.setHealth(0);
        // Only the other members get PARTYMEMBERDEATH, and on it leader and size print empty,
        // which leaves two spaces after the subject.
        assertTrue(saw(a, "PARTYMEMBERDEATH SoTrgB  ") && !saw(b, "PARTYMEMBERDEATH SoTrgB  "));
        type(b, "/party leave");
        // The leader is still SoTrgC from the promotion, and the size of 2.0 counts only those who
        // remain.
        assertTrue(saw(b, "PARTYLEAVE SoTrgB SoTrgC 2.0") && saw(c, "PARTYMEMBERLEAVE SoTrgB SoTrgC 2.0"), text(seen(b)));
        type(c, "/party disband");
        // Disband prints an empty subject, so two spaces follow the trigger name, and a receives
        // it even though a no longer leads.
        assertTrue(saw(a, "PARTYDISBAND  SoTrgC 2.0"), text(seen(a)));
    }

    @Test
    void partyMechanicsHealMessageBuffTeleportAndGiveExperience() {
        Player a = join("SoMechA"), b = join("SoMechB"), out = join("SoMechOut");
        cast(a, "SO_Rally");
        // Without a party, none of the three party mechanics has any effect.
        assertFalse(saw(a, "inspired") || saw(a, "rally from SoMechA"), "no party: nothing happens");
        party(a, b);
        // Starting both at 10 makes the heal of 5 visible: b goes from 10 to 15, while a stays at
        // 10.
        a.setHealth(10);
        b.setHealth(10);
        cast(a, "SO_Rally");
        assertEquals(10, a.getHealth(), "self=false leaves the caster out");
        assertEquals(15, b.getHealth());
        // out never joined, so the party message must stop at the two members.
        assertTrue(saw(a, "rally from SoMechA") && saw(b, "rally from SoMechA") && !saw(out, "rally from SoMechA"));
        assertTrue(saw(a, "inspired") && saw(b, "inspired"));

        // After a 50-block move, to=LEADER must bring b, the caster, back onto a, the leader,
        // within 0.01 blocks.
        b.teleport(b.getLocation().add(50, 0, 0));
        cast(b, "SO_Gather");
        assertTrue(b.getLocation().distance(a.getLocation()) < 0.01, "members go to the leader");

        // Both members need a Class archetype for partyXp with g=Class to land; 250 xp takes b
        // from level 1 to 2, while a, the caster, stays at 1 because of self=false.
        type(a, "/archetype choose Class Warrior");
        type(b, "/archetype choose Class Warrior");
        cast(a, "SO_Train");
        assertTrue(text(type(b, "/archetype info Class")).contains("Level: 2"));
        assertTrue(text(type(a, "/archetype info Class")).contains("Level: 1"));
    }

    @Test
    void socialConditionsTargetersAndAudiences() {
        Player a = join("SoLookA"), b = join("SoLookB"), far = join("SoLookFar"), pal = join("SoLookPal");
        // First cast with no party and no friends: every condition line fails, yet the audience
        // lines still reach the caster.
        cast(a, "SO_Look");
        assertFalse(saw(a, "look in party") || saw(a, "look leader") || saw(a, "look friends online"));
        assertTrue(saw(a, "look party hears SoLookA") && saw(a, "look friends hear SoLookA"), "the anchor alone hears");

        // Makes a party of three, moves far 30 blocks away (outside the r=10 radius) and makes far
        // a's only friend; pal is in neither group.
        party(a, b, far);
        far.teleport(far.getLocation().add(30, 0, 0));
        type(a, "/friend add SoLookFar");
        type(far, "/friend accept SoLookA");
        cast(a, "SO_Look");
        assertTrue(saw(a, "look in party") && saw(a, "look leader") && saw(a, "look size 3") && saw(a, "look friends online"));
        assertTrue(saw(a, "look member") && saw(b, "look member") && saw(far, "look member") && !saw(pal, "look member"));
        // self=false keeps a out, and far is out of range, so only b gets the radius line.
        assertTrue(saw(b, "look near") && !saw(far, "look near") && !saw(a, "look near"));
        assertTrue(saw(a, "look led") && !saw(b, "look led"));
        // Only far, a's friend, is targeted by @onlineFriends; b is a member but no friend.
        assertTrue(saw(far, "look friend") && !saw(b, "look friend"));
        // far, a member who is also a friend, receives both filtered lines, while b, a member
        // without friendship, is filtered out of the second.
        assertTrue(saw(far, "look friend in party") && saw(far, "look member friend") && !saw(b, "look member friend"));
        // Each audience line is sent once to @self but heard by the caster's group: the party
        // audience reaches b and not pal, and the friends audience reaches far and not b.
        assertTrue(saw(b, "look party hears SoLookA") && !saw(pal, "look party hears SoLookA"));
        assertTrue(saw(far, "look friends hear SoLookA") && !saw(b, "look friends hear SoLookA"));

        // b is a member but not the leader, so only the leader line is checked as absent.
        cast(b, "SO_Look");
        assertFalse(saw(b, "look leader"));
    }

    @Test
    void fullPartyMaxFriendsAndExpiry() throws Exception {
        Player a = join("SoCapA"), b = join("SoCapB"), c = join("SoCapC"), d = join("SoCapD");
        // All three invites are pending before anyone accepts, so the limit is enforced when the
        // party fills, not when an invite is sent.
        type(a, "/party invite SoCapB");
        type(a, "/party invite SoCapC");
        type(a, "/party invite SoCapD");
        type(b, "/party accept");
        type(c, "/party accept");
        // With a, b and c the party is at MaxSize 3, so both a new invite and d's pending accept
        // report a full party.
        assertEquals("chat: The party is full.", type(a, "/party invite SoCapD").getLast());
        assertEquals("chat: The party is full.", type(d, "/party accept").getLast());

        type(a, "/friend add SoCapB");
        type(b, "/friend accept SoCapA");
        // b already fills a's single friend slot, so a can neither send a new request nor accept
        // c's.
        assertEquals("chat: You have reached the maximum number of friends.", type(a, "/friend add SoCapC").getLast());
        type(c, "/friend add SoCapA");
        assertEquals("chat: You have reached the maximum number of friends.", type(a, "/friend accept SoCapC").getLast());

        // d's friend request and d's party invite to c both start their 5-second clocks here; c
        // leaves a's party so that only the expiry can block the invite.
        type(d, "/friend add SoCapC");
        type(d, "/party create");
        type(d, "/party invite SoCapC");
        type(c, "/party leave");
        // Waits 200 ms past both 5-second expiries so that the request and the invite have lapsed.
        Thread.sleep(5200);
        assertEquals("chat: You have no pending friend request from SoCapD.", type(c, "/friend accept SoCapD").getLast());
        assertEquals("chat: You have no pending party invite.", type(c, "/party accept").getLast());
    }

    @Test
    void shareLootCopiesEveryDropToMembersWithinTheRadius() {
        Player a = join("SoLootA"), b = join("SoLootB"), far = join("SoLootFar");
        party(a, b, far);
        far.teleport(far.getLocation().add(20, 0, 0));
        // a makes the kill; in SHARE mode b, inside the 10-block radius, gets a copy of every
        // drop, and far, 20 blocks away, gets none.
        PartyTest.kill(a);
        for (Material m : List.of(Material.GOLD_INGOT, Material.EMERALD, Material.DIAMOND)) {
            assertTrue(b.getInventory().contains(m), "a copy of every drop for B");
            assertFalse(a.getInventory().contains(m) || far.getInventory().contains(m), "the killer's drops fall, Far is too far");
        }
    }

    @Test
    void friendsKeepBothSidesAcrossARestartAndTriggersNameTheFriend() {
        Player a = join("SoKeepA"), b = join("SoKeepB");
        type(a, "/friend add SoKeepB");
        type(b, "/friend add SoKeepA");
        // Once each player has added the other, both get FRIENDADD naming the other player.
        assertTrue(saw(a, "FRIENDADD SoKeepB") && saw(b, "FRIENDADD SoKeepA"));
        // b quits while a stays online, so a receives FRIENDOFFLINE for b.
        Bukkit.getServer().quit("SoKeepB");
        assertTrue(saw(a, "FRIENDOFFLINE SoKeepB"));
        // The friends data folder of the first server is remembered so its files can be copied
        // into the rebooted one.
        File old = new File(TestServer.folder(), "plugins/MythicRPG/data/friends");
        // Both store files must exist before the reboot, or the copy below could carry only one
        // side of the friendship.
        await(() -> FriendTest.store(a).exists() && FriendTest.store(b).exists());

        // The reboot rewrites the three config files and copies each friend store file by name
        // into the new folder; the lambda rethrows a read failure as UncheckedIOException.
        TestServer.boot(folder -> {
            File engine = new File(folder, "plugins/MythicBukkit");
            write(new File(engine, "config/config-rpg.yml"), RPG);
            write(new File(engine, "config/config-spells.yml"), TRIGGERS);
            write(new File(engine, "packs/SocialTest/skills/Social.yml"), SPELLS);
            for (File f : old.listFiles()) {
                try {
                    write(new File(folder, "plugins/MythicRPG/data/friends/" + f.getName()), Files.readString(f.toPath()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        });
        Player a2 = join("SoKeepA");
        Player b2 = join("SoKeepB");
        // The friendship must come back in both directions from the copied files alone, and b
        // joining after a gives a FRIENDONLINE.
        await(() -> FriendTest.friends(a2, b2) && FriendTest.friends(b2, a2));
        await(() -> saw(a2, "FRIENDONLINE SoKeepB"));
        type(a2, "/friend remove SoKeepB");
        // Removing from a's side alone notifies both players and clears the pairing in the manager
        // for the direction from b to a as well.
        assertTrue(saw(a2, "FRIENDREMOVE SoKeepB") && saw(b2, "FRIENDREMOVE SoKeepA"));
        assertFalse(MythicRPG.inst().getFriendManager().areFriends(b2.getUniqueId(), a2.getUniqueId()));
    }
}
