/*
 * Holds the spell pack and spell config that a fresh server folder gets before boot, plus small
 * helpers shared by the spell tests through static import. write is handed to TestServer.boot and
 * fills the engine's plugin folder. The spells are built so that each observable effect ends in a
 * chat message: mechanics, conditions and triggers each announce themselves, and tests detect them
 * through the "chat: " lines TestServer records. The other helpers teach spells silently, read and
 * set the Mana reagent, fetch a player's active cast, and wait for or assert chat lines.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.profiles.casting.ActiveSpellCast;
import io.lumine.mythicrpg.skills.reagents.SkillResource;
import org.bukkit.entity.Player;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The spell test pack and spell settings written into a fresh server folder, and small helpers the spell tests share. */
final class SpellPack {
    /**
     * The class is never instantiated; every member is static.
     */
    private SpellPack() {
    }

    static final String SPELLS = """
            SP_Bolt:
              Spell: true
              CastTime: 2s
              Cost:
              - Mana 30
              Casting:
                ReagentTiming: START
                DamagePushback:
                  Enabled: true
                  Amount: 10t
                  Max: 15t
              Skills:
              - message{m="Bolt hits"} @self
            SP_Ward:
              Spell: true
              CastTime: 5s
              Casting:
                Interruptible: false
                CancelOnDamage: true
                CancelOnMove: false
              Skills:
              - message{m="Ward done"} @self
            SP_Heavy:
              Spell: true
              CastTime: 10t
              Cost:
              - Mana 30
              Skills:
              - message{m="Heavy done"} @self
            SP_Quick:
              Spell: true
              CastTime: 8t
              Skills:
              - message{m="Quick done"} @self
            SP_Cool:
              Spell: true
              Cooldown: 30
              Modifiers:
                Power:
                  Base: 0
                  PerLevel: -2
              Skills:
              - message{m="Cool <spell.mod.Power>"} @self
            SP_Haste:
              Spell: true
              Trigger: ~onSpellCastStart
              Stats:
                CASTING_SPEED:
                  Base: 1
                  PerLevel: 1
              Skills:
              - message{m="haste <skill.var.spell-name>"} @self
            SP_Blood:
              Spell: true
              Cost:
              - Health 6
              Skills:
              - message{m="Blood paid"} @self
            SP_Pulse:
              Spell: true
              Trigger: ~onTimer:20
              Skills:
              - message{m="pulse"} @self
            SP_Echo:
              Spell: true
              Global: true
              Trigger: ~onSpellCastComplete
              Skills:
              - message{m="echo <skill.var.spell-name>"} @self
            SP_Check:
              Spell: true
              Skills:
              - message{m="is casting ward"} @self ?isCastingSpell{spell=SP_Ward}
              - message{m="not interruptible"} @self ?!isCastInterruptible
              - message{m="early"} @self ?castProgress{progress=0to0.5}
              - message{m="cool is cooling"} @self ?spellOnCooldown{spell=SP_Cool}
              - message{m="knows bolt"} @self ?hasLearnedSpell{spell=SP_Bolt}
              - message{m="pws"} @playersWithSpell{spell=SP_Check}
              - message{m="pirws"} @playersInRadiusWithSpell{spell=SP_Check;r=5}
              - message{m="caster"} @spellCaster
            SP_Interrupt:
              Spell: true
              Skills:
              - interruptCast @self
            SP_ForceInterrupt:
              Spell: true
              Skills:
              - interruptCast{force=true} @self
            SP_Stop:
              Spell: true
              Skills:
              - cancelCast @self
            SP_Hurry:
              Spell: true
              Skills:
              - modifyCastTime{mode=SET;a=1;ticks=true} @self
            SP_Chain:
              Spell: true
              Skills:
              - castSpell{spell=SP_Bolt;instant=true} @self
            SP_CoolSet:
              Spell: true
              Skills:
              - modifySpellCooldown{spell=SP_Cool;a=0} @self
            SP_Teach:
              Spell: true
              Skills:
              - teachRPGSpell{spell=SP_Cool;level=2} @self
            SP_Forget:
              Spell: true
              Skills:
              - forgetRPGSpell{spell=SP_Cool} @self
            """;

    /** Writes the pack and a config-spells.yml with the global skills, the given global cooldown and cast-time display. */
    static void write(File folder, String globalCooldown, String display) {
        // The pack and config go under the engine's plugin folder, which is where it looks for
        // packs/SpellTest and config/config-spells.yml.
        File engine = new File(folder, "plugins/MythicBukkit");
        TestServer.write(new File(engine, "packs/SpellTest/skills/Spells.yml"), SPELLS);
        // Every global skill turns one spell trigger into a chat line for the caster, so a test
        // sees a trigger fire by its message. The timer line only fires for players who learned
        // SP_Pulse. For example, write(folder, "1s", "SUBTITLE") fills the two %s slots to give
        // GlobalCooldown: 1s and Type: SUBTITLE.
        TestServer.write(new File(engine, "config/config-spells.yml"), """
                Configuration:
                  GlobalSkills:
                  - message{m="learned <skill.var.spell-name>"} @self ~onLearnSpell
                  - message{m="start <skill.var.spell-name>"} @self ~onSpellCastStart
                  - message{m="complete <skill.var.spell-name>"} @self ~onSpellCastComplete
                  - message{m="cancelled <skill.var.cast-cancel-reason>"} @self ~onSpellCastCancel
                  - message{m="interrupted <skill.var.spell-name>"} @self ~onSpellCastInterrupt
                  - message{m="pushback"} @self ~onSpellCastPushback
                  - message{m="cooldown over <skill.var.spell-name>"} @self ~onSpellCooldownEnd
                  - message{m="global tick"} @self ~onTimer:20 ?hasLearnedSpell{spell=SP_Pulse}
                  Casting:
                    GlobalCooldown: %s
                    CastTime:
                      Display:
                        Type: %s
                """.formatted(globalCooldown, display));
    }


    static void teach(Player player, String spell) {
        // The console teach uses -s, so it prints nothing. With no ":level" suffix the spell is
        // learned at level 1.
        TestServer.console("mythicrpg spells teach -s " + player.getName() + " " + spell);
    }

    static SkillResource mana() {
        // orElseThrow fails the calling test at once if no Mana reagent is registered.
        return MythicRPG.inst().getSkillManager().getReagentManager().getReagent("Mana").orElseThrow();
    }

    static double mana(Player player) {
        return TestServer.profile(player).getResourceAmount(mana());
    }

    static void setMana(Player player, double amount) {
        TestServer.profile(player).setResourceAmount(mana(), amount);
    }

    static ActiveSpellCast cast(Player player) {
        // Returns null rather than an empty Optional when the player is not casting, so tests can
        // use assertNull.
        return MythicRPG.inst().getProfileManager().getCastingManager().getSpellCastManager().getActiveCast(player).orElse(null);
    }

    /** Waits until the player was shown a chat line equal to "chat: " + text. */
    static void awaitChat(Player player, String text) {
        try {
            // TestServer.await polls the condition. If it gives up, its AssertionError is replaced
            // by one that lists everything the player saw, to show what arrived instead.
            TestServer.await(() -> TestServer.seen(player).contains("chat: " + text));
        } catch (AssertionError e) {
            throw new AssertionError("never saw '" + text + "' in " + TestServer.seen(player));
        }
    }

    static boolean sawChat(Player player, String text) {
        // Unlike awaitChat, this checks only once and does not wait.
        return TestServer.seen(player).contains("chat: " + text);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the interruption is not lost; the sleep simply
            // ends early.
            Thread.currentThread().interrupt();
        }
    }

    static void assertSaid(List<String> lines, String text) {
        // The failure message is built by a supplier, so the full line list is only formatted when
        // the assertion fails.
        assertTrue(lines.contains("chat: " + text), () -> "expected '" + text + "' in " + lines);
    }
}
