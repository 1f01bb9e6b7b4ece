/*
 * Checks the plug-in's placeholders in two forms on a booted test server. Engine placeholders are
 * written as <...> in skill text and resolved by the engine's placeholder manager. Bridge
 * placeholders are written as %mythicrpg_...% and resolved through the placeholder bridge for an
 * online or offline player. The boot hook adds a small pack next to the example pack: a levelled
 * spell with a modifier, a 3-second timed spell, a talent tree shown in a menu, and commands whose
 * messages print each family. Each test joins its own player, changes state by typing commands as
 * that player or the console, and compares the text printed or resolved, including the fallbacks
 * for unknown ids, missing arguments and players without data.
 */
package io.lumine.mythicrpg.placeholders;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.api.MythicRPGProvider;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;

import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The engine placeholders ("<caster.archetype.Class>" in skill text) and the placeholder-bridge placeholders
 * ("%mythicrpg_archetype_Class%") on the example pack (its /rpginfo command) and a small pack with a levelled spell,
 * a timed spell, a talent tree shown in a menu and commands that print each family.
 */
class PlaceholdersTest {

    @BeforeAll
    static void boot() {
        // Passes write as the boot hook, so the PhTest pack is in the server folder that boot
        // prepares.
        TestServer.boot(PlaceholdersTest::write);
        // The plug-in registers its engine placeholders one second after it starts.
        TestServer.await(() -> MythicBukkit.inst().getPlaceholderManager().resolve("caster.reagent.Mana", null) != null);
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    static void write(File folder) {
        String pack = "plugins/MythicBukkit/packs/PhTest/";
        // Cooldown and cost follow the level: at level 3 the cooldown is 3 + 1 = 4 and the cost is
        // 3 Mana. Power is 10 + 5 × 2 levels above the first = 20, and .mul.2 makes 40. The
        // missing modifier Nope falls back to the 7 after the bar.
        TestServer.write(folder, pack + "skills/Ph.yml", """
                PH_Bolt:
                  Spell: true
                  Display: "Ph Bolt"
                  Bindable: true
                  Cooldown: <spell.level>+1
                  Description:
                  - "levels <spell.level> <spell.levels>"
                  Cost:
                  - Mana <spell.level>
                  Modifiers:
                    Power:
                      Base: 10
                      PerLevel: 5
                  Skills:
                  - message{m="bolt <spell.level> <spell.levels> <spell.mod.Power> <modifier.Power> <caster.spell.modifier.Power> <spell.mod.Power.mul.2> <spell.mod.Nope|7>"} @self
                PH_Slow:
                  Spell: true
                  Display: "Ph Slow"
                  CastTime: 3s
                  Skills:
                  - message{m="slow done"} @self
                """);
        // Root allows 3 ranks and its Power is 10 at the first rank, growing by 5 per rank. Deep
        // needs 3 points in the tree and has no MaxPoints or modifiers. The lore's Nope modifier
        // falls back to 9.
        TestServer.write(folder, pack + "talents.yml", """
                PhTree:
                  PointType: TalentPoint
                  IconTemplate:
                    Lore:
                    - "rank <talent.invested_points>/<caster.talent.max_points> need <talent.pointed_needed> power <talent.mod.Power> <caster.talent.modifier.Nope|9>"
                  Talents:
                    Root:
                      MaxPoints: 3
                      Modifiers:
                        Power:
                          Base: 10
                          PerLevel: 5
                    Deep:
                      RequiredPoints: 3
                """);
        // The layout "R D" puts Root in slot 0 and Deep in slot 2, with slot 1 blank. These are
        // the slots the talent test reads.
        TestServer.write(folder, pack + "menus/PhTalents.yml", """
                Menu:
                  Title: "Ph Talents"
                  Layout:
                  - "R D"
                  Icons:
                    ROOT:
                      Key: R
                      Function: talent
                      TalentTree: PhTree
                      Talent: Root
                    DEEP:
                      Key: D
                      Function: talent
                      TalentTree: PhTree
                      Talent: Deep
                """);
        // Each command prints one family. phstats shows archetypes, points and reagents. phcast
        // shows the active cast. phspell shows spell levels and modifiers outside any spell.
        // phsocial shows party and friends, and through @pir{r=3} it sends each player within 3
        // blocks a line that resolves target.isfriend for that player.
        TestServer.write(folder, pack + "commands/Ph.yml", """
                phstats:
                  Skills:
                  - message{m="class <caster.archetype.Class|none> <caster.archetype.byid.display.Warrior> [<caster.archetype.byid.display.Nope>] <caster.archetype.Nope|none> <caster.archetype.level.Nope> <caster.archetype.exp.goal.Nope>"} @self
                  - message{m="points <caster.points.available.TalentPoint> <caster.points.earned.TalentPoint> <caster.points.spent.TalentPoint> <caster.points.tree.TalentPoint.PhTree> <caster.points.tree.TalentPoint.Warrior> <caster.points.archetypeearned.TalentPoint.Warrior> <caster.points.bogus.TalentPoint> <caster.points.available>"} @self
                  - message{m="mana <caster.reagent.Mana> <caster.reagent.max.Mana> <caster.reagent.Nope> <caster.reagent.max.Nope>"} @self
                phcast:
                  Skills:
                  - message{m="cast <caster.cast.active> [<caster.cast.spell>] [<caster.cast.display>] <caster.cast.total> <caster.cast.interruptible> <caster.cast.remaining> <caster.cast.progress> [<caster.cast.bogus>]"} @self
                phspell:
                  Skills:
                  - message{m="spell <spell.level> <spell.levels> <spell.level.PH_Bolt> <caster.spell.levels.PH_Bolt> <spell.level.Nope> <spell.mod.PH_Bolt.Power> <caster.modifier{m=Power;c=PH_Bolt}> <spell.mod.Power>"} @self
                phsocial:
                  Skills:
                  - message{m="social <caster.party.size> <caster.party.leader|none> [<caster.party.members>] <caster.party.isleader> <caster.friends.total> <caster.friends.online> [<caster.friends.names>]"} @self
                  - message{m="isfriend of <caster.name> <target.isfriend>"} @pir{r=3}
                """);
    }

    static String papi(OfflinePlayer player, String text) {
        // Works for offline players too. orElseThrow fails the test if the engine reports no
        // placeholder bridge.
        return MythicBukkit.inst().getCompatibility().getPlaceholderAPI().orElseThrow().setPlaceholders(player, text);
    }

    static void setMana(Player player, double amount) {
        // Sets Mana on the profile directly, so no regeneration or cost is involved.
        TestServer.profile(player).setResourceAmount(MythicRPG.inst().getSkillManager().getReagentManager().getReagent("Mana").orElseThrow(), amount);
    }

    static String last(Player player, String line) {
        // The last line the typed command produced, which is where /rpginfo puts its bridge line.
        return type(player, line).getLast();
    }

    @Test
    void rpgInfoResolvesTheEnginePlaceholdersOfTheJoinedPlayer() {
        Player p = join("PhInfo");
        // A fresh player has no archetype, level 0, Mana 0 of 100, no points and no party.
        assertEquals(List.of("chat: Class none none level 0 exp 0/0", "chat: Mana 0/100 points 0 casting false",
                "chat: Party 0 none friends 0"), type(p, "/rpginfo").subList(0, 3));
        type(p, "/archetype choose Class Warrior");
        // 250 experience from level 1 with a 200 goal reaches level 2 with 50 of 300, and reaching
        // level 2 earns the 1 point shown below.
        console("mythicrpg archetypes experience give PhInfo Class 250");
        type(p, "/party create");
        List<String> expected = List.of("chat: Class Warrior Warrior level 2 exp 50/300", "chat: Mana 0/100 points 1 casting false",
                "chat: Party 1 PhInfo friends 0");
        assertEquals(expected, type(p, "/rpginfo").subList(0, 3));
        console("mm reload"); // the engine forgets them and the plug-in registers them again
        assertEquals(expected, type(p, "/rpginfo").subList(0, 3));
    }

    @Test
    void rpgInfoResolvesTheBridgePlaceholdersOfTheJoinedPlayer() {
        Player p = join("PhBridge");
        // The archetype and spell placeholders are empty here, hence the double spaces.
        assertEquals("chat: Bridge  level 0 mana 0.0 points 0 spell  party 0 waystones 0", last(p, "/rpginfo"));
        type(p, "/archetype choose Class Warrior");
        console("waypoints admin discover PhBridge ExampleSpawn");
        type(p, "/party create");
        assertEquals("chat: Bridge Warrior level 1 mana 0.0 points 0 spell Strike party 1 waystones 1", last(p, "/rpginfo"));
    }

    @Test
    void archetypeFamilyReadsTheGroupsArchetypeAndFallsBackForUnknownGroupsAndIds() {
        Player p = join("PhArch");
        // Covers the group-based placeholders, the by-id display, the last gains, and unknown
        // group and id arguments.
        String all = "%mythicrpg_archetype_Class%|%mythicrpg_archetype_display_Class%|%mythicrpg_archetype_byid_display_Warrior%"
                + "|%mythicrpg_archetype_level_Class%|%mythicrpg_archetype_exp_Class%|%mythicrpg_archetype_exp_goal_Class%"
                + "|%mythicrpg_archetype_exp_last_Class%|%mythicrpg_expsource_last_ExampleSources%"
                + "|%mythicrpg_archetype_byid_display_Nope%|%mythicrpg_archetype_Nope%|%mythicrpg_archetype_level_Nope%";
        // Before any choice, group placeholders give empty or 0. byid_display reads the archetype
        // by id, so Warrior shows without being chosen. An unknown group or id gives empty, or 0
        // for the level.
        assertEquals("||<red>Warrior|0|0|0|0|0.0|||0", papi(p, all));
        type(p, "/archetype choose Class Warrior");
        type(p, "/cast Strike"); // the example sources give 5 experience per cast
        // At level 1 the goal is 200.0. The exp, the last gain and the source group's last gain
        // are all 5.0 from the single cast.
        assertEquals("Warrior|<red>Warrior|<red>Warrior|1|5.0|200.0|5.0|5.0|||0", papi(p, all));
        // In engine text an unknown id gives empty inside the brackets, an unknown group falls
        // back after the bar, and level and goal give 0.
        assertEquals("chat: class Warrior Warrior [] none 0 0", type(p, "/phstats").getFirst());
        // Without a group or a reagent argument, the archetype placeholders give empty and the
        // reagent gives [Invalid_Resource].
        assertEquals("|||[Invalid_Resource]", papi(p, "%mythicrpg_archetype%|%mythicrpg_archetype_display%|%mythicrpg_archetype_level%|%mythicrpg_reagent%"));
    }

    @Test
    void pointAndReagentFamiliesReadEachMetricAndGiveZeroForUnknownOnes() {
        Player p = join("PhPoints");
        type(p, "/archetype choose Class Warrior");
        console("mythicrpg archetypes experience give PhPoints Class 250");
        // These 5 points plus the 1 earned at level 2 make 6 earned. Investing 1 below leaves 5
        // available.
        console("mythicrpg points add PhPoints TalentPoint 5");
        console("mythicrpg talents invest PhPoints PhTree Root 1");
        // tree by name, then an archetype without a tree; the Warrior's level 2 earned 1 point
        assertEquals(List.of("chat: points 5 6 1 1 0 1 0 0", "chat: mana 0 100 0 0"), type(p, "/phstats").subList(1, 3));
        // The bridge shows the point type's display with its colour code. An unknown metric and a
        // missing type give empty here where the engine gives 0.
        assertEquals("5|6|1|1|§aTalent Point||", papi(p, "%mythicrpg_point_available_TalentPoint%|%mythicrpg_point_earned_TalentPoint%"
                + "|%mythicrpg_point_spent_TalentPoint%|%mythicrpg_point_archetype_TalentPoint_Warrior%|%mythicrpg_point_display_TalentPoint%"
                + "|%mythicrpg_point_bogus_TalentPoint%|%mythicrpg_point_available%"));
        setMana(p, 30);
        // The bridge prints reagent values as decimals, and an unknown reagent gives
        // [Invalid_Resource] for both current and max where engine text gives 0.
        assertEquals("30.0|100.0|[Invalid_Resource]|[Invalid_Resource]",
                papi(p, "%mythicrpg_reagent_Mana%|%mythicrpg_reagent_max_Mana%|%mythicrpg_reagent_Nope%|%mythicrpg_reagent_max_Nope%"));
    }

    @Test
    void castingFamilyFollowsTheActiveCast() {
        Player p = join("PhCast");
        // -s teaches the spell without output.
        console("mythicrpg spells teach -s PhCast PH_Slow");
        String bridge = "%mythicrpg_is_casting% %mythicrpg_is_spell_casting% [%mythicrpg_casting_spell%] [%mythicrpg_casting_spell_display%]"
                + " %mythicrpg_cast_time_total% %mythicrpg_cast_time_remaining% %mythicrpg_cast_progress% %mythicrpg_cast_interruptible%";
        // When idle, total, remaining and progress are 0, interruptible is false, and the spell,
        // display and unknown key give empty brackets.
        assertEquals("chat: cast false [] [] 0 false 0 0 []", last(p, "/phcast"));
        assertEquals("false false [] [] 0 0 0 false", papi(p, bridge));
        type(p, "/cast PH_Slow");
        String engine = last(p, "/phcast");
        // Total prints with two decimals. Remaining and progress depend on timing, so the test
        // matches patterns.
        assertTrue(engine.matches("chat: cast true \\[PH_Slow] \\[Ph Slow] 3\\.00 true [0-3]\\.\\d\\d 0\\.\\d\\d \\[]"), engine);
        String shown = papi(p, bridge);
        // is_casting stays false during the cast. In the bridge it follows the shown skill bar
        // (see the spell test), while is_spell_casting follows the cast.
        assertTrue(shown.matches("false true \\[PH_Slow] \\[Ph Slow] 3\\.00 [0-3]\\.\\d\\d 0\\.\\d\\d true"), shown);
    }

    @Test
    void spellFamilyReadsLevelsModifiersCooldownsCostsAndBindings() {
        Player p = join("PhSpell");
        type(p, "/archetype choose Class Warrior");
        // Teaches PH_Bolt at level 3, which sets the cooldown, cost and modifier values checked
        // below.
        console("mythicrpg spells teach -s PhSpell PH_Bolt 3");
        // outside a spell: level 1 and no levels above it; by spell id: the learned level (0 when unknown)
        assertEquals("chat: spell 1 0 3 2 0 20 20 0", last(p, "/phspell"));
        // a description at a level: the spell context's level, and the levels above the first
        assertEquals(List.of("levels 3 2"), MythicRPGProvider.get().getSpellDescription("PH_Bolt", 3));
        String bridge = "%mythicrpg_spell_cooldown_max_PH_Bolt%|%mythicrpg_spell_cooldown_current_PH_Bolt%|%mythicrpg_spell_cost_mana_PH_Bolt%"
                + "|%mythicrpg_spell_cost_Mana_PH_Slow%|%mythicrpg_spell_cost_mana_Nope%|%mythicrpg_spell_cooldown_max_Nope%";
        // Cooldown max is 3 + 1 = 4.0 with none running yet. The lower-case "mana" still finds
        // Mana at 3.0. PH_Slow has no cost, so 0. An unknown spell gives [Invalid Spell].
        assertEquals("4.0|0.0|3.0|0|[Invalid Spell]|[Invalid Spell]", papi(p, bridge));
        setMana(p, 50);
        // in the spell: levels from its metadata, modifier 10 + 5 per level above the first, number keywords, the default
        assertTrue(type(p, "/cast PH_Bolt").contains("chat: bolt 3 2 20 20 20 40 7"));
        // Right after the cast, the running cooldown is between 3 and just under 5.
        assertTrue(papi(p, "%mythicrpg_spell_cooldown_current_PH_Bolt%").matches("[34]\\.\\d+"));

        // Binds PH_Bolt to slot 2. Slot 1 already holds Strike.
        type(p, "/cast bind PH_Bolt 2");
        String bindings = papi(p, "%mythicrpg_binding_id_1% %mythicrpg_binding_name_1% %mythicrpg_binding_id_2% %mythicrpg_binding_cooldown_max_2% %mythicrpg_binding_cooldown_max_1%"
                + " %mythicrpg_binding_cost_mana_2% %mythicrpg_binding_cost_rage_2% %mythicrpg_binding_cooldown_current_2% [%mythicrpg_binding_id_9%]"
                + " %mythicrpg_binding_id_x% %mythicrpg_binding_cost_mana% %mythicrpg_binding_cooldown_max_x% %mythicrpg_binding_key_x%");
        // Slot 1 holds Strike (its name in lower case) with no cooldown. Slot 2 holds PH_Bolt
        // costing 3 Mana and no Rage. Empty slot 9 gives empty. A non-numeric slot, a missing slot
        // and an unknown part each give [Invalid Placeholder], four in all.
        assertTrue(bindings.matches("Strike strike PH_Bolt 4\\.0 0 3\\.0 0 [34]\\.\\d+ \\[] (\\[Invalid Placeholder] ?){4}"), bindings);
        assertEquals("|false", papi(p, "%mythicrpg_binding_key_1%|%mythicrpg_is_casting%"), "no skill bar yet");
        type(p, "/skillbar show");
        assertEquals("1|true", papi(p, "%mythicrpg_binding_key_1%|%mythicrpg_is_casting%"), "the shown skill bar counts as casting");
    }

    @Test
    void talentFamilyResolvesInTheLoreOfTalentButtons() {
        Player p = join("PhTalent");
        console("mythicrpg points add PhTalent TalentPoint 2");
        console("mythicrpg talents invest PhTalent PhTree Root 1");
        // The menu is opened by the console for the player, after 1 of the 2 points has gone into
        // Root.
        console("mythicrpg menus open PhTalents PhTalent");
        // Only lines from the menu's opening onward, so earlier output cannot match.
        List<String> shown = p.seen().subList(p.seen().indexOf("inventory: Ph Talents"), p.seen().size());
        // Deep needs 3 points in the tree and has no Power modifier, so the default 0 shows
        assertTrue(shown.contains("slot 0: PAPER x1 | rank 1/3 need 0 power 10 9"), shown.toString());
        // Deep has a max of 1 rank and needs 2, which is its 3 required points minus the 1 already
        // in the tree.
        assertTrue(shown.contains("slot 2: PAPER x1 | rank 0/1 need 2 power 0 9"), shown.toString());
    }

    @Test
    void socialFamilyReadsPartyAndFriendsAndWhetherTheTargetIsTheCastersFriend() {
        Player a = join("PhSocA");
        Player b = join("PhSocB");
        // Alone, party and friend counts are 0, the leader falls back to "none", and the lists are
        // empty.
        assertEquals("chat: social 0 none [] 0 0 0 []", type(a, "/phsocial").getFirst());
        type(a, "/party create");
        type(a, "/party invite PhSocB");
        type(b, "/party accept PhSocA");
        type(a, "/friend add PhSocB");
        type(b, "/friend add PhSocA");
        List<String> shown = type(a, "/phsocial");
        // Engine isleader prints 1 where the bridge prints true. Both friend adds leave each
        // player with 1 friend, and A's is online.
        assertEquals("chat: social 2 PhSocA [PhSocA, PhSocB] 1 1 1 [PhSocB]", shown.getFirst());
        // @pir sends the line to each nearby player as target. A is not its own friend (0), while
        // B is A's friend (1).
        assertTrue(shown.contains("chat: isfriend of PhSocA 0") && b.seen().contains("chat: isfriend of PhSocA 1"), shown.toString());
        // members_N counts from 1: 2 is PhSocB, 3 is past the end and empty, and a non-numeric
        // index is invalid. The last part appends B's isleader, false.
        assertEquals("2|PhSocA|PhSocA, PhSocB|PhSocB||[Invalid Placeholder]|true|false", papi(a, "%mythicrpg_party_size%|%mythicrpg_party_leader%"
                + "|%mythicrpg_party_members%|%mythicrpg_party_members_2%|%mythicrpg_party_members_3%|%mythicrpg_party_members_x%"
                + "|%mythicrpg_party_isleader%|") + papi(b, "%mythicrpg_party_isleader%"));
    }

    @Test
    void waystoneFamilyReadsTheProfilesDiscoveriesAndRespawnPoint() {
        Player p = join("PhWay");
        String all = "%mythicrpg_waystone_name_ExampleSpawn%|%mythicrpg_waystone_state_ExampleSpawn%|%mythicrpg_waystone_discovered_ExampleSpawn%"
                + "|%mythicrpg_waystone_discovered_count%|%mythicrpg_waystone_nearest%|%mythicrpg_waystone_nearest_all%|%mythicrpg_waystone_respawn%";
        // Undiscovered: nearest (which looks only at discovered waystones) and respawn are empty,
        // while nearest_all still finds ExampleSpawn.
        assertEquals("<aqua>Spawn Waystone|UNDISCOVERED|false|0||ExampleSpawn|", papi(p, all));
        console("waypoints admin discover PhWay ExampleSpawn");
        console("waypoints admin setrespawn PhWay ExampleSpawn");
        assertEquals("<aqua>Spawn Waystone|DISCOVERED|true|1|ExampleSpawn|ExampleSpawn|ExampleSpawn", papi(p, all));
        String distance = papi(p, "%mythicrpg_waystone_distance_ExampleSpawn%");
        // One decimal place, with a dot or a comma as the separator.
        assertTrue(distance.matches("\\d+[.,]\\d"), distance);
        // For an unknown waystone the name is empty, the state UNDISCOVERED, discovered false and
        // distance -1.
        assertEquals("|UNDISCOVERED|false|-1", papi(p, "%mythicrpg_waystone_name_Nope%|%mythicrpg_waystone_state_Nope%"
                + "|%mythicrpg_waystone_discovered_Nope%|%mythicrpg_waystone_distance_Nope%"));
    }

    @Test
    void withoutAPlayerTheyGiveTheirDefaults() {
        var manager = MythicBukkit.inst().getPlaceholderManager();
        // An empty context has no caster or target.
        PlaceholderContext none = PlaceholderContext.of();
        // With no one to read, each placeholder gives its bar fallback, or else empty or 0.
        assertEquals("none||0|0|", String.join("|", manager.resolve("target.archetype.Class|none", none),
                manager.resolve("target.archetype.level.Class", none), manager.resolve("target.reagent.Mana", none),
                manager.resolve("target.party.size", none), manager.resolve("target.points.available.TalentPoint", none)));
        // An offline player who never joined and so has no profile.
        OfflinePlayer ghost = Bukkit.getOfflinePlayer("PhGhost");
        // For this player exp, points, cost, spell and leader give empty. Party size 0, casting
        // false, progress 0 and distance -1. The waystone's name still resolves.
        assertEquals("|||0|false|0|||false|-1|<aqua>Spawn Waystone|", papi(ghost, "%mythicrpg_archetype_exp_Class%|%mythicrpg_point_available_TalentPoint%"
                + "|%mythicrpg_spell_cost_mana_PH_Bolt%|%mythicrpg_party_size%|%mythicrpg_is_spell_casting%|%mythicrpg_cast_progress%"
                + "|%mythicrpg_casting_spell%|%mythicrpg_party_leader%|%mythicrpg_party_isleader%|%mythicrpg_waystone_distance_ExampleSpawn%"
                + "|%mythicrpg_waystone_name_ExampleSpawn%|%mythicrpg_waystone_nearest%"));
        // Mana gives 0 here, not the [Invalid_Resource] an unknown reagent gives. Archetype and
        // binding give empty.
        assertEquals("0||", papi(ghost, "%mythicrpg_reagent_Mana%|%mythicrpg_archetype_Class%|%mythicrpg_binding_id_1%"));
    }
}
