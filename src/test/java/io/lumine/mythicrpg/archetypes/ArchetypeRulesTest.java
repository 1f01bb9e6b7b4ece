/*
 * Boots a dedicated test server whose written config and pack set the swap, leveling and locking
 * rules, then checks those rules through commands, console calls, skill commands and a mob death.
 * The @BeforeAll boot writes every file before the server starts, and @AfterAll stops it, so all
 * tests share one server and one economy. Each test joins its own player and reads results from
 * chat, from the Vault balance through VaultEconomyHook, and from the Profile. Class exercises
 * MIRRORED leveling, Job exercises PER_CLASS levels with a cost and cooldown, and Race is the
 * third group, which the free edition locks.
 */
package io.lumine.mythicrpg.archetypes;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import io.lumine.mythicrpg.economy.VaultEconomyHook;
import io.lumine.mythicrpg.events.MythicArchetypeChangeEvent;
import io.lumine.mythicrpg.profiles.Profile;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import static io.lumine.mythicrpg.TestServer.await;
import static io.lumine.mythicrpg.TestServer.console;
import static io.lumine.mythicrpg.TestServer.join;
import static io.lumine.mythicrpg.TestServer.profile;
import static io.lumine.mythicrpg.TestServer.text;
import static io.lumine.mythicrpg.TestServer.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Swap rules, the free-edition group lock, level-ups, archetype skills and the skill components, on a
 * server whose config names groups Class (MIRRORED, level-up message) and Job (PER_CLASS, cooldown, cost),
 * with a test pack adding Job archetypes on a STATIC curve and a third, locked group Race.
 */
class ArchetypeRulesTest {
    /**
     * Every entry point into the locked Race group is expected to answer with exactly this line.
     */
    private static final String PREMIUM = "chat: This archetype group requires MythicRPG Premium. Free supports two groups.";

    /**
     * Runs once for the class: the files are written into the server folder through the callback
     * before the server loads them.
     */
    @BeforeAll
    static void boot() {
        TestServer.boot(folder -> {
            // Class shares levels across its unlocked archetypes (MIRRORED) and sends the
            // formatted level-up line; Job keeps a level per archetype (PER_CLASS), charges 50 per
            // swap and blocks another swap for 60 seconds.
            write(folder, "config/config-archetypes.yml", """
                    Configuration:
                      ArchetypeGroups:
                      - Group: Class
                        LevelUpMessage: "{archetype_id} {previous_level}->{level}/{max_level} next {next_experience}"
                        SwapRule:
                          LevelMode: MIRRORED
                      - Group: Job
                        SwapRule:
                          LevelMode: PER_CLASS
                          Cooldown: 60
                          Cost: 50
                    """);
            // Per-level requirements: 10 to reach level 2, then a further 30 to reach level 3.
            write(folder, "packs/RulesPack/experience-curves.yml", """
                    StaticCurve:
                      Type: STATIC
                      Levels:
                        2: 10
                        3: 30
                    """);
            // Miner learns Strike at level 2, runs a skill every 20 ticks, and has init and quit
            // skills plus a talent tree; Smith needs the rules.smith permission; Elf puts an
            // archetype into the locked third group, Race.
            write(folder, "packs/RulesPack/Archetypes/Jobs.yml", """
                    Miner:
                      Group: Job
                      Category: Work
                      Leveling:
                        MaxLevel: 3
                        ExperienceCurve: StaticCurve
                      SpellUnlocks:
                      - Strike 2
                      Skills:
                      - message{m=Miner tick} @self ~onTimer:20
                      InitSkills:
                      - message{m=Miner gained} @self
                      QuitSkills:
                      - message{m=Miner lost} @self
                      TalentTree:
                        Menu: RulesTalents
                        PointType: TalentPoint
                        Talents:
                          Dig:
                            Components:
                            - Type: STATS
                              Stats:
                              - CASTING_SPEED 0.1
                    Smith:
                      Group: Job
                      Permission: rules.smith
                      Leveling:
                        MaxLevel: 3
                        ExperienceCurve: StaticCurve
                    Elf:
                      Group: Race
                    """);
            // Skill-backed commands let the tests fire the setArchetype and experience mechanics,
            // the archetype_choose function and the archetype conditions and targeters as a
            // player.
            write(folder, "packs/RulesPack/commands/RulesCommands.yml", """
                    rulesminer:
                      Skills:
                      - setArchetype{g=Job;a=Miner} @self
                    ruleself:
                      Skills:
                      - setArchetype{g=Race;a=Elf} @self
                    rulesrace:
                      Function: archetype_choose
                      Group: Race
                    rulesxp:
                      Skills:
                      - giveMythicExperience{g=Job;a=10} @self
                    rulesbigxp:
                      Skills:
                      - giveMythicExperience{g=Job;a=45} @self
                    rulescheck:
                      Skills:
                      - message{m=is miner} @self ?archetype{g=Job;a=Miner}
                      - message{m=miner level 2} @self ?archetypelevel{g=Job;l=2}
                      - message{m=smith unlocked} @self ?hasUnlockedArchetype{g=Job;a=Smith}
                      - message{m=has category} @self ?hasarchetypesincategory{c=Work;a=1}
                      - message{m=miners everywhere} @playersByArchetype{g=Job;a=Miner}
                      - message{m=miners near} @playersInRadiusByArchetype{r=3;g=Job;a=Miner}
                    """);
            write(folder, "packs/RulesPack/menus/RulesTalents.yml", """
                    Menu:
                      Title: Rules Talents
                      Layout:
                      - "X"
                      Icons:
                        CLOSE:
                          Key: X
                          Material: BARRIER
                    """);
            // Killing RulesRat drops 12 Job experience for its killer, which the experience-drop
            // test relies on.
            write(folder, "packs/RulesPack/mobs/RulesMobs.yml", """
                    RulesRat:
                      Type: ZOMBIE
                      Drops:
                      - mythicExperience{g=Job} 12
                    """);
        });
    }

    private static void write(File server, String path, String content) {
        // Pack files are written relative to the MythicBukkit plugin folder inside the server
        // directory.
        TestServer.write(server, "plugins/MythicBukkit/" + path, content);
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }

    private static ArchetypeGroup group(String name) {
        return MythicRPG.inst().getArchetypeManager().getArchetypeGroup(name).orElseThrow();
    }

    @Test
    void swapChargesTheCostStartsTheCooldownAndKeepsLevelsPerClass() {
        Player player = join("RulesSwap");
        // The permission makes Smith eligible for the later swap; Miner needs none.
        player.setPermission("rules.smith", true);
        // With no money the 50 cost cannot be paid, so the swap is refused and no Job is set.
        assertEquals("chat: You need 50.0 to switch Job.", type(player, "/archetype choose Job Miner").getLast());
        assertTrue(profile(player).getCurrentArchetype(group("Job")).isEmpty());

        VaultEconomyHook.tryDeposit(player, 120);
        assertTrue(type(player, "/archetype choose Job Miner").contains("chat: Your Job has been changed to: Miner"));
        // 120 - 50 = 70: the first swap is charged in full.
        assertEquals(70, VaultEconomyHook.getBalance(player));
        // 10 experience meets level 2's requirement of 10 on the STATIC curve.
        type(player, "/rulesxp");
        assertEquals(2, profile(player).getArchetypeLevel(group("Job")));

        // The first swap started the 60 s cooldown; the text may show 59 if a second has passed,
        // and the refused swap charges nothing.
        String refused = type(player, "/archetype choose Job Smith").getLast();
        assertTrue(refused.matches("chat: You must wait (60|59)s before switching Job again\\."), refused);
        assertEquals(70, VaultEconomyHook.getBalance(player));

        // past the cooldown: the swap to Smith keeps Miner's level 2 (PER_CLASS)
        profile(player).getArchetypeSwapCooldowns().put("Job", System.currentTimeMillis() - 61_000);
        // The stored swap time was pushed back 61 s, past the 60 s cooldown, so this swap goes
        // through and costs 70 - 50 = 20.
        type(player, "/archetype choose Job Smith");
        assertEquals(20, VaultEconomyHook.getBalance(player));
        assertEquals(2, profile(player).getArchetypeLevel("Job", "Miner"));
        // Smith starts at its own level 1 while Miner keeps level 2 under PER_CLASS.
        assertEquals(1, profile(player).getArchetypeLevel(group("Job")));
    }

    @Test
    void cancelledSwapRefundsTheCostAndEligibilityNeedsThePermission() {
        Player player = join("RulesRefund");
        VaultEconomyHook.tryDeposit(player, 50);
        // Without rules.smith the Smith requirement fails before any money is taken.
        assertEquals("chat: You do not meet the requirements for that archetype.", type(player, "/archetype choose Job Smith").getLast());
        Listener listener = new Listener() { };
        // Registers a NORMAL priority handler that cancels every archetype change event, so the
        // paid swap is rolled back.
        Bukkit.getPluginManager().registerEvent(MythicArchetypeChangeEvent.class, listener, EventPriority.NORMAL,
                (l, e) -> ((MythicArchetypeChangeEvent) e).setCancelled(true), MythicRPG.inst());
        // The try/finally unregisters the handler even if the assert fails, so later tests can
        // still swap.
        try {
            assertEquals("chat: Swap was cancelled; cost refunded.", type(player, "/archetype choose Job Miner").getLast());
        } finally {
            HandlerList.unregisterAll(listener);
        }
        // The 50 charged for the cancelled swap was returned.
        assertEquals(50, VaultEconomyHook.getBalance(player));
    }

    @Test
    void mirroredGroupRaisesTheOtherUnlockedArchetypesAndSendsTheLevelUpMessage() {
        Player player = join("RulesMirror");
        // Warrior is unlocked first, then Mage becomes current.
        type(player, "/archetype choose Class Warrior");
        type(player, "/archetype choose Class Mage");
        // 200 reaches Mage level 2, so the configured message renders as "Mage 1->2/10 next 300".
        String levelUp = text(console("mythicrpg archetypes experience give RulesMirror Class 200"));
        assertTrue(player.seen().contains("chat: Mage 1->2/10 next 300"), String.join("\n", player.seen()) + levelUp);
        // MIRRORED raised the other unlocked Class archetype, Warrior, to level 2 as well.
        assertEquals(2, profile(player).getArchetypeLevel("Class", "Warrior"));
    }

    @Test
    void thirdGroupIsLockedEverywhere() {
        Player player = join("RulesLock");
        // Op status makes sure the refusals come from the group lock, not from missing
        // permissions.
        player.setOp(true);
        assertTrue(MythicRPG.inst().getArchetypeManager().isGroupLocked("Race"));
        // The locked group is recorded as locked but is never registered among the groups.
        assertFalse(MythicRPG.inst().getArchetypeManager().getArchetypeGroups().containsKey("Race"));
        assertEquals(PREMIUM, type(player, "/archetype list Race").getLast());
        assertEquals(PREMIUM, type(player, "/archetype choose Race Elf").getLast());
        assertEquals(PREMIUM, type(player, "/archetype unlock Race Elf").getLast());
        assertEquals(PREMIUM, console("mythicrpg archetypes set RulesLock Race Elf").getLast());
        assertEquals(PREMIUM, type(player, "/rulesrace Elf").getLast());
        // The setArchetype mechanic on Race does nothing: the profile gets neither a current Race
        // archetype nor an unlock entry for it.
        type(player, "/ruleself");
        Profile profile = profile(player);
        assertTrue(profile.getCurrentArchetype("Race").isEmpty() && profile.getUnlockedArchetypes().get("Race") == null);
    }

    @Test
    void staticCurveLevelsUpToTheMaxWithSpellUnlocksAndArchetypeSkills() {
        Player player = join("RulesLevels");
        // InitSkills run when Miner is gained; ~onTimer:20 then runs its tick skill, so the test
        // waits for it.
        assertEquals("chat: Miner gained", type(player, "/rulesminer").getLast());
        await(() -> player.seen().contains("chat: Miner tick"));
        assertTrue(type(player, "/archetype talents Job").contains("inventory: Rules Talents"));

        // level 2 needs 10, level 3 needs 30; 45 reaches the max level 3, where experience stops
        String gained = text(type(player, "/rulesbigxp"));
        assertTrue(gained.contains("You learned the spell Strike"), gained);
        var data = profile(player).getCurrentArchetypeData(group("Job")).orElseThrow();
        assertEquals(3, data.getLevel());
        // 45 - 10 = 35 reaches level 2, then 35 - 30 = 5 reaches the max level 3 and keeps 5; the
        // next 10 is ignored at the max, so experience stays 5.
        type(player, "/rulesxp");
        assertEquals(5, data.getExperience());

        VaultEconomyHook.tryDeposit(player, 50);
        player.setPermission("rules.smith", true);
        // The deposit covers the Job cost and the permission makes Smith eligible; Miner's
        // QuitSkills line comes first in the output.
        assertEquals("chat: Miner lost", type(player, "/archetype choose Job Smith").getFirst());
    }

    @Test
    void conditionsTargetersAndTheExperienceDrop() {
        Player player = join("RulesSkills");
        // A second player checks that the targeters reach only Miners, and only Miners within
        // range.
        Player other = join("RulesSkills2");
        type(player, "/rulesminer");
        var rat = MythicBukkit.inst().getMobManager().spawnMob("RulesRat", player.getLocation());
        LivingEntity entity = (LivingEntity) rat.getEntity().getBukkitEntity();
        // Setting the killer before firing EntityDeathEvent lets the drop credit this player's
        // Job.
        entity.setKiller(player);
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(entity, new ArrayList<>()));
        // 12 on a level-2 requirement of 10: level 2 with 2 left over
        assertEquals(2, profile(player).getArchetypeLevel(group("Job")));
        assertEquals(2, profile(player).getCurrentArchetypeData(group("Job")).orElseThrow().getExperience());

        String checks = text(type(player, "/rulescheck"));
        assertTrue(checks.contains("is miner") && checks.contains("miner level 2") && checks.contains("miners everywhere") && checks.contains("miners near"), checks);
        assertFalse(checks.contains("smith unlocked") || checks.contains("has category"), checks);
        // The other player is not yet a Miner, so @playersByArchetype leaves them out.
        assertFalse(other.seen().contains("chat: miners everywhere"));

        // Moving 10 blocks along X puts the other player outside the r=3 radius while keeping them
        // in the same world.
        other.teleport(new Location(player.getWorld(), player.getLocation().getX() + 10, 64, 0));
        type(other, "/rulesminer");
        // A console unlock of Smith makes the hasUnlockedArchetype check pass on the next run.
        console("archetype unlock Job Smith RulesSkills");
        assertTrue(type(player, "/rulescheck").contains("chat: smith unlocked"));
        // Now a Miner, the other player is reached by the world-wide targeter but not by the
        // radius one.
        assertTrue(other.seen().contains("chat: miners everywhere") && !other.seen().contains("chat: miners near"));
    }
}
