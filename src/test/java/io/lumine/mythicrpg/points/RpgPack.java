/*
 * Writes the points test pack and two engine config files into the server folder during boot, and
 * gives the tests helpers for casting a spell and asserting chat lines. The pack holds a
 * standalone talent tree, two archetypes in other groups, two reagents, test spells, global skills
 * fired when points are earned or spent, and talent invest and divest messages. Tests call boot
 * once per class, then use cast to teach and run a spell and assertSaid to look for an exact chat
 * line.
 */
package io.lumine.mythicrpg.points;

import io.lumine.mythicrpg.TestServer;
import org.bukkit.entity.Player;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The pack the points, talents and reagents tests boot with (next to the example pack): a standalone talent tree
 * "Tricks" paid in TalentPoint, spells that run the mechanics, conditions and targeters, a stat-bound reagent,
 * and global/talent skills that report the POINTEARN, POINTSPEND, TALENTINVEST and TALENTDIVEST triggers.
 */
public final class RpgPack {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private RpgPack() {
    }

    public static void boot() {
        TestServer.boot(RpgPack::write);
    }

    /**
     * Builds paths under plugins/MythicBukkit; the pack files go into packs/RpgTest and the config
     * files into config, replacing the files of the same name.
     */
    static void write(File folder) {
        File engine = new File(folder, "plugins/MythicBukkit");
        // Root costs 2 points per rank up to 2 ranks, so filling it takes 4; Left needs Root at 2
        // ranks and excludes Right, Deep needs 5 points in the tree, and the other talents grant
        // stats, a spell or spell-specific stats.
        TestServer.write(new File(engine, "packs/RpgTest/talents.yml"), """
                Tricks:
                  PointType: TalentPoint
                  Talents:
                    Root:
                      MaxPoints: 2
                      Cost: 2
                      Modifiers:
                        Power:
                          Base: 10
                          PerLevel: 5
                    Left:
                      Parent: Root 2
                      ExclusiveWith: Right
                    Right:
                      Parent: Root
                      ExclusiveWith: Left
                    Deep:
                      RequiredPoints: 5
                    Haste:
                      MaxPoints: 2
                      Components:
                      - Type: STATS
                        Stats:
                        - CASTING_SPEED 0.5
                    Swift:
                      MaxPoints: 2
                      Modifiers:
                      - Speed 0.25*level
                      Components:
                      - Type: STATS
                        Stats:
                        - CASTING_SPEED <talent.mod.Speed>
                    Bolt:
                      Components:
                      - Type: SPELL
                        Spell: RT_Bolt
                    Focus:
                      Components:
                      - Type: SPELLSTATS
                        Spell: RT_Bolt
                        Stats:
                        - CASTING_SPEED 2
                """);
        // These archetypes sit in the Race and Zone groups, the same groups the lock test later
        // configures.
        TestServer.write(new File(engine, "packs/RpgTest/Archetypes/Groups.yml"), """
                Elf:
                  Group: Race
                Woods:
                  Group: Zone
                """);
        // Rage may drop to -5 and reads its maximum from stat.CASTING_SPEED; its bar shows "low"
        // while below 1, and the full state draws a 4-character bar; Odd points its maximum at a
        // stat that doesn't exist.
        TestServer.write(new File(engine, "packs/RpgTest/reagents.yml"), """
                Rage:
                  Display: Rage
                  MinValue: '-5'
                  MaxValue: stat.CASTING_SPEED
                  ResourceBarStates:
                    Low:
                      Display: "low <amount>"
                      Conditions:
                      - hasreagent{r=Rage;a=<1}
                    Full:
                      Display: "<name> [<bar>] <percent>%"
                      BarLength: 4
                      BarFiller: "#"
                      BarSpacer: "."
                Odd:
                  MaxValue: stat.NOPE
                """);
        // RT_Check gates each message behind one condition or targeter, so the lines that appear
        // show exactly which checks passed; RT_Take and RT_Drain also include a step on an unknown
        // point type and one that drives Rage below its minimum.
        TestServer.write(new File(engine, "packs/RpgTest/skills/RpgTest.yml"), """
                RT_Give:
                  Spell: true
                  Skills:
                  - modifypoints{type=TalentPoint;a=3} @self
                RT_Take:
                  Spell: true
                  Skills:
                  - modifypoints{type=TalentPoint;a=2;op=REMOVE} @self
                  - modifypoints{type=Nope;a=2} @self
                RT_Check:
                  Spell: true
                  Skills:
                  - message{m="available 3"} @self ?hasPoints{type=TalentPoint;a=3}
                  - message{m="spent 2"} @self ?hasPoints{type=TalentPoint;a=2;metric=spent}
                  - message{m="earned >4"} @self ?hasPoints{type=TalentPoint;a=>4;metric=earned}
                  - message{m="has root"} @self ?hasTalent{tree=Tricks;talent=Root}
                  - message{m="root 2"} @self ?hasTalent{tree=Tricks;talent=Root;points=2}
                  - message{m="pwt"} @playersWithTalent{tree=Tricks;talent=Root}
                  - message{m="pirwt"} @playersInRadiusWithTalent{tree=Tricks;talent=Root;r=5}
                RT_Learn:
                  Spell: true
                  Skills:
                  - investTalent{tree=Tricks;talent=Root;a=5} @self
                RT_Forget:
                  Spell: true
                  Skills:
                  - divestTalent{tree=Tricks;talent=Root} @self
                RT_ForceForget:
                  Spell: true
                  Skills:
                  - divestTalent{tree=Tricks;talent=Root;force=true} @self
                RT_Bolt:
                  Spell: true
                  Skills:
                  - message{m="bolt"} @self
                RT_Other:
                  Spell: true
                  Skills:
                  - message{m="other"} @self
                RT_Rage:
                  Spell: true
                  Skills:
                  - modifyresource{r=Rage;a=3} @self
                  - mana{a=-2} @self
                RT_Drain:
                  Spell: true
                  Skills:
                  - modifyresource{r=Rage;a=-20} @self
                  - modifyresource{r=Odd;a=100} @self
                RT_Reagents:
                  Spell: true
                  Skills:
                  - message{m="rage 1"} @self ?hasreagent{r=Rage;a=1}
                  - message{m="mana 18"} @self ?hasreagent{a=18}
                  - message{m="pwr"} @playersWithReagent{reagent=Rage;a=1}
                  - message{m="pirwr"} @playersInRadiusWithReagent{reagent=Rage;a=1;radius=5}
                  - message{m="no amount"} @playersWithReagent{reagent=Rage}
                """);
        // These global skills run on the point earn and spend triggers and print the amount and
        // type from the trigger's variables, which the points tests look for.
        TestServer.write(new File(engine, "config/config-spells.yml"), """
                Configuration:
                  GlobalSkills:
                  - message{m="earn <skill.var.point-amount> <skill.var.point-type>"} @self ~onPointEarn
                  - message{m="spend <skill.var.point-amount> <skill.var.point-type>"} @self ~onPointSpend
                """);
        // Every talent invest or divest prints the talent, its ranks and, on invest, its Power
        // modifier.
        TestServer.write(new File(engine, "config/config-talents.yml"), """
                Configuration:
                  Talents:
                    OnInvest:
                    - message{m="invest <skill.var.talent> <skill.var.talent-ranks> <talent.mod.Power>"} @self
                    OnDivest:
                    - message{m="divest <skill.var.talent> <skill.var.talent-ranks>"} @self
                """);
    }


    /** Teaches the spell (silently) and casts it as the player; returns what the player was shown. */
    public static List<String> cast(Player player, String spell) {
        // The spell is taught first so the cast isn't refused; only the output of the typed /cast
        // is returned.
        TestServer.console("mythicrpg spells teach -s " + player.getName() + " " + spell);
        return TestServer.type(player, "/cast " + spell);
    }

    /**
     * Needs the whole line with its chat prefix, unlike the suffix match in the points test.
     */
    public static void assertSaid(List<String> shown, String text) {
        assertTrue(shown.contains("chat: " + text), "no '" + text + "' in " + shown);
    }
}
