/*
 * Yields exactly one entity: the player who owns the LearnedSkill stored under the "spell"
 * metadata key, or the skill caster's entity when that lookup fails.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;

/**
 * Targets the player who cast the spell currently being executed, taken from the {@code spell} metadata.
 * Falls back to the skill caster when no spell profile is available.
 */
@MythicTargeter(name = "spellCaster", aliases = {"originalCaster"}, description = "Targets the player who cast the spell currently being executed")
public class SpellCasterTargeter implements IEntityTargeter {

    // Neither argument is used, because this targeter takes no options.
    public SpellCasterTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {}

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        HashSet<AbstractEntity> targets = new HashSet<>();
        Optional<Object> maybeSpell = data.getMetadata("spell");
        // A null Optional, an empty one, or a value that is not a LearnedSkill all skip to the
        // caster fallback below.
        if (maybeSpell != null && maybeSpell.isPresent() && maybeSpell.get() instanceof LearnedSkill learnedSkill) {
            Profile profile = learnedSkill.getProfile();
            // A LearnedSkill with no profile or no player data also falls back, so a null from
            // those lookups is never added.
            if (profile != null && profile.getPlayerData() != null) {
                targets.add(profile.getPlayerData().getEntity());
                return targets;
            }
        }
        // Fallback path: the set holds only the caster's entity.
        targets.add(data.getCaster().getEntity());
        return targets;
    }
}
