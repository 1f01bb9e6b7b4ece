/*
 * Removes ranks of one talent from a player's active profile. apply first checks that both
 * placeholders exist and evaluate to non-blank ids, resolves the talent through the talent manager
 * by tree and talent id, and then loads the target's active profile. Unless force is set, the
 * talent's tree must allow forgetting. The method then calls divestTalentPoint once per requested
 * rank and stops at the first refusal. SUCCESS only requires that at least one rank was removed,
 * so a partial removal still succeeds.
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

@MythicMechanic(
    name = "divestTalent",
    aliases = {"talentDivest", "downgradeTalent", "forgetTalent"},
    description = "Removes one or more ranks from a talent on the target player"
)
public class DivestTalentMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    private final PlaceholderString talentTree;
    private final PlaceholderString talent;
    private final PlaceholderInt amount;
    private final boolean force;

    public DivestTalentMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        this.talentTree = mlc.getPlaceholderString(new String[]{"talenttree", "tree", "archetype"}, (String) null);
        this.talent = mlc.getPlaceholderString(new String[]{"talent", "t"}, (String) null);
        this.amount = mlc.getPlaceholderInteger(new String[]{"amount", "a"}, 1);
        // Unlike cancelCast and interruptCast, this flag is read with getBoolean and defaults to
        // false. It both bypasses the tree's forgettable check and is passed on to every
        // divestTalentPoint call.
        this.force = mlc.getBoolean(new String[]{"force", "f"}, false);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        // The player check happens before apply, so a non-player caster is rejected before the
        // config is even inspected.
        if (!data.getCaster().getEntity().isPlayer()) return SkillResult.INVALID_TARGET;
        return apply(data, data.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
        return apply(data, target);
    }

    private SkillResult apply(SkillMetadata data, AbstractEntity target) {
    	if (this.talentTree == null || this.talent == null) return SkillResult.INVALID_CONFIG;
    	
    	// Both ids are evaluated against the target, so placeholders can resolve differently for
    	// each player.
    	String treeId = this.talentTree.get(data, target), talentId = this.talent.get(data, target);
    	// A placeholder that resolves to null or to whitespace only is treated as bad
    	// configuration rather than as a bad target.
    	if (treeId == null || treeId.isBlank() || talentId == null || talentId.isBlank()) return SkillResult.INVALID_CONFIG;
    	
    	Optional<Talent> maybeTalent = getRPG().getTalentManager().getTalent(treeId, talentId);
    	if (maybeTalent.isEmpty()) {
    		// The missing talent is logged at mechanic debug level with both ids before failing,
    		// which helps trace a wrong tree id or talent id.
    		MythicLogger.debug(MythicLogger.DebugLevel.MECHANIC, "Talent {0}/{1} not found", treeId, talentId);
    		return SkillResult.INVALID_CONFIG;
    	}

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();

        // This check runs before any rank is touched, so a tree that disallows forgetting leaves
        // the profile unchanged.
        if (!this.force && !maybeTalent.get().getTree().areTalentsForgettable()) return SkillResult.CONDITION_FAILED;
        
        // Amounts of zero or below are raised to 1, so amount=0 or amount=-3 still tries to remove
        // one rank. With amount=3, if divestTalentPoint returns false on the third call, the loop
        // stops with applied=2 and the mechanic still returns SUCCESS.
        int ranks = Math.max(1, this.amount.get(data, target)), applied = 0;
        for (int i = 0; i < ranks; i++) {
        	// The loop stops at the first false, so it makes no further calls once the profile
        	// refuses.
        	if (!profile.divestTalentPoint(maybeTalent.get(), this.force)) break;
        	applied++;
        }
        return applied > 0 ? SkillResult.SUCCESS : SkillResult.CONDITION_FAILED;
    }

    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        return ThreadSafetyLevel.SYNC_ONLY;
    }
}
