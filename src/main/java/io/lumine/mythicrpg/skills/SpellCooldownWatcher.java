package io.lumine.mythicrpg.skills;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Periodically samples which learned spells of each active profile are on
 * cooldown and dispatches the {@link SpellSkillTriggers#SPELL_COOLDOWN_END}
 * trigger on the falling edge.
 *
 * <p>Only spells whose {@link MetaSkill#onCooldown} returns true at one sample
 * and false at the next are reported. Spells that were never on cooldown do
 * not produce events.
 */
public class SpellCooldownWatcher implements Terminable {

    /** Tick cadence between samples. */
    private static final long TICK_INTERVAL = 5L;

    private final MythicRPG plugin;
    /**
     * Keyed by player UUID; holds the spell ids seen on cooldown at the previous sample.
     */
    private final Map<UUID, Set<String>> onCooldownByPlayer = new ConcurrentHashMap<>();
    private Terminable task;

    public SpellCooldownWatcher(MythicRPG plugin) {
        this.plugin = plugin;
    }

    public void start() {
        // Makes start idempotent, so a second call cannot schedule a second task that would fire
        // every cooldown end twice.
        if (this.task != null) {
            return;
        }
        // First sample runs after 5 ticks, then every 5 ticks, so an end can be reported up to 5
        // ticks late.
        this.task = Schedulers.sync().runRepeating(t -> tick(), TICK_INTERVAL, TICK_INTERVAL);
    }

    private void tick() {
        for (ProfileWrapper wrapper : this.plugin.getProfileManager().getKnownProfiles()) {
            var maybeProfile = wrapper.getActiveProfile();
            if (maybeProfile.isEmpty()) {
                continue;
            }
            Profile profile = maybeProfile.get();
            // A skipped profile keeps its previous set, so a cooldown that ends meanwhile still
            // fires once player data is back.
            if (profile.getPlayerData() == null) {
                continue;
            }
            // A player's first sample compares against an empty set, so nothing fires for it.
            Set<String> last = this.onCooldownByPlayer.computeIfAbsent(wrapper.getUniqueId(), (k) -> new HashSet<>());
            Set<String> current = new HashSet<>();
            for (Map.Entry<String, ProfileSpellData> e : profile.getLearnedSkills().entrySet()) {
                String spellId = e.getKey();
                var maybeSpell = this.plugin.getSkillManager().getSkill(spellId);
                // A spell the manager no longer knows drops out of current, so if it was cooling
                // down it fires as ended.
                if (maybeSpell.isEmpty()) {
                    continue;
                }
                MetaSkill skill = maybeSpell.get().getMythicSkill();
                if (skill.onCooldown(profile.getPlayerData())) {
                    current.add(spellId);
                }
            }
            // Falling edge: was on cooldown last tick, not on it now.
            for (String spellId : last) {
                if (!current.contains(spellId)) {
                    fireCooldownEnd(profile, spellId);
                }
            }
            // Replacing the set rather than merging makes each falling edge fire exactly once.
            this.onCooldownByPlayer.put(wrapper.getUniqueId(), current);
        }
    }

    private void fireCooldownEnd(Profile profile, String spellId) {
        // Skills read the ended spell's id from the variable spell-name.
        profile.runSkills(
                SpellSkillTriggers.SPELL_COOLDOWN_END,
                profile.getLocation(),
                profile.getPlayerData().getEntity(),
                (meta) -> meta.getVariables().putString("spell-name", spellId));
    }

    @Override
    public void close() throws Exception {
        if (this.task != null) {
            this.task.close();
            this.task = null;
        }
        // After a restart the first sample again starts empty, so cooldowns already running at
        // that point fire nothing.
        this.onCooldownByPlayer.clear();
    }
}
