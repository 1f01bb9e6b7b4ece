/*
 * Skill mechanic that invests talent ranks into a player. Both entry points reject non-player
 * targets, then share `apply`. `apply` resolves the tree and talent ids through placeholders,
 * looks up the talent and the player's active profile, and invests one rank at a time.
 * Configuration is read once in the constructor into final fields; only placeholder values change
 * per cast. A missing id or unknown talent gives INVALID_CONFIG, a player without an active
 * profile gives INVALID_TARGET, and zero invested ranks give CONDITION_FAILED.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import java.util.Optional;

@MythicMechanic(name = "investTalent", aliases = {"talentInvest", "upgradeTalent"}, description = "Invests one or more ranks into a talent on the target player")
public class InvestTalentMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    private final PlaceholderString talentTree;
    private final PlaceholderString talent;
    private final PlaceholderInt amount;
    private final boolean force;

    public InvestTalentMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // Tree and talent have no default, so a line that omits either leaves its field null and
        // `apply` returns INVALID_CONFIG on every cast.
        this.talentTree = mlc.getPlaceholderString(new String[]{"talenttree", "tree", "archetype"}, null);
        this.talent = mlc.getPlaceholderString(new String[]{"talent", "t"}, null);
        // Defaults to one rank; `apply` raises any lower resolved value to one.
        this.amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 1);
        // Passed unchanged to `investTalentPoint` for every rank attempted.
        this.force = mlc.getBoolean(new String[]{"force", "f"}, false);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // With no target the caster receives the ranks, so the caster itself must be a player.
        if (!data.getCaster().getEntity().isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        return apply(data, data.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        return apply(data, target);
    }

    private SkillResult apply(SkillMetadata data, AbstractEntity target) {
        if (this.talentTree == null || this.talent == null) {
            return SkillResult.INVALID_CONFIG;
        }
        final String treeId = this.talentTree.get(data, target);
        final String talentId = this.talent.get(data, target);
        // Ids are resolved against the target, so they can differ per player. A blank result
        // counts as a config error, just like an absent key.
        if (treeId == null || treeId.isBlank() || talentId == null || talentId.isBlank()) {
            return SkillResult.INVALID_CONFIG;
        }
        Optional<Talent> maybeTalent = getRPG().getTalentManager().getTalent(treeId, talentId);
        if (maybeTalent.isEmpty()) {
            MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Talent {0}/{1} not found", treeId, talentId);
            return SkillResult.INVALID_CONFIG;
        }
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return SkillResult.INVALID_TARGET;
        }
        Profile profile = profileWrapper.getActiveProfile().get();
        // Example: an amount of 0 or -3 still invests one rank, and an amount of 3 tries three.
        int ranks = Math.max(1, this.amount.get(data, target));
        int applied = 0;
        for (int i = 0; i < ranks; i++) {
            // Stops at the first rank the profile refuses, so later ranks are not attempted. With
            // amount 3 and two ranks accepted, applied is 2 and the result is still SUCCESS.
            if (!profile.investTalentPoint(maybeTalent.get(), this.force)) {
                break;
            }
            applied++;
        }
        return applied > 0 ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // Profile changes happen during the cast, so the mechanic is declared main-thread only.
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
