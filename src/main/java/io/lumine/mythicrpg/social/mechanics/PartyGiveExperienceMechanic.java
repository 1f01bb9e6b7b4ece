/*
 * Resolves an experience target from the source, archetype and group keys once, when the mechanic
 * loads. On each cast it adds one resolved amount to the active profile of each chosen online
 * party member. The target follows a fixed order: source group first, then archetype group, then
 * archetype. If none of the three resolved, the loop still runs but grants nothing, and the cast
 * still reports SUCCESS. Members with no profile wrapper or no active profile are skipped without
 * notice, as is the caster when includeCaster is false.
 */
package io.lumine.mythicrpg.social.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderFloat;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.social.SocialResolver;

import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Awards the same (configured) amount of experience to every online party
 * member. A source group takes precedence over an archetype group, which takes
 * precedence over an archetype.
 *
 * <p>Usage: {@code - partyExp{source=monster;amount=12.5} @self}</p>
 */
@MythicMechanic(name = "partyGiveExperience", aliases = {"partyExp", "partyXp"},
        description = "Grants experience to every online member of the caster's party")
public class PartyGiveExperienceMechanic extends SorceryMechanic implements INoTargetSkill {

    private final Optional<ExperienceSourceGroup> source;
    private final Optional<Archetype> archetype;
    private final Optional<ArchetypeGroup> archetypeGroup;
    private final PlaceholderFloat amount;
    private final boolean includeCaster;

    public PartyGiveExperienceMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        // The three lookups run only here, so later casts depend solely on which of these
        // Optionals is present.
        this.source = getRPG().getExperienceManager().getSourceGroup(
                mlc.getString(new String[]{"source", "s", "type", "t"}, null));
        this.archetype = getRPG().getArchetypeManager().getArchetype(
                mlc.getString(new String[]{"archetype", "a"}, null));
        this.archetypeGroup = getRPG().getArchetypeManager().getArchetypeGroup(
                mlc.getString(new String[]{"group", "g"}, null));
        // Amount defaults to 0, so a line without amount, exp or xp still runs and passes 0 to
        // gainExperience.
        this.amount = mlc.getPlaceholderFloat(new String[]{"amount", "exp", "xp"}, 0.0F);
        this.includeCaster = mlc.getBoolean(new String[]{"includeCaster", "self"}, true);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Player caster = SocialResolver.caster(data);
        if (caster == null) return SkillResult.INVALID_TARGET;

        List<Player> members = getRPG().getPartyProvider().getOnlineMembers(caster.getUniqueId());
        if (members.isEmpty()) return SkillResult.CONDITION_FAILED;

        // The float is widened to double and resolved once against the caster, so every member
        // gets the same value; amount=12.5 gives each of four members 12.5.
        double exp = this.amount.get(data, data.getCaster().getEntity());
        for (Player member : members) {
            if (!this.includeCaster && member.getUniqueId().equals(caster.getUniqueId())) continue;

            ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(member);
            // Both checks run before get(), which would throw on an empty Optional; a skipped
            // member does not stop the others.
            if (wrapper == null || wrapper.getActiveProfile().isEmpty()) continue;
            Profile profile = wrapper.getActiveProfile().get();

            // Only one branch runs per member, so if both source and archetype are configured,
            // only the source group receives the experience.
            if (this.source.isPresent()) {
                profile.gainExperience(this.source.get(), exp);
            } else if (this.archetypeGroup.isPresent()) {
                profile.gainExperience(this.archetypeGroup.get(), exp);
            } else if (this.archetype.isPresent()) {
                profile.gainExperience(this.archetype.get(), exp);
            }
        }
        // Reported even when every member was skipped or no target was configured.
        return SkillResult.SUCCESS;
    }
}
