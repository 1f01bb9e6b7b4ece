/*
 * Skill mechanic that changes the amount of a named skill resource on a player's active profile,
 * using either a configured amount or the player's value of a named stat. The resource is looked
 * up by a task queued for after reload and kept in a mutable field. If that field is still null,
 * each cast retries the lookup and caches a success. `cast` and `castAtEntity` repeat the same
 * steps on different players: `cast` acts on the caster, and `castAtEntity` on the target.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.skills.reagents.SkillResource;

import java.util.Optional;

@MythicMechanic(name = "modifyresource", aliases = {"modifyreagent", "mana"}, description = "Modifies the target player's given reagent")
public class ModifyResourceMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    // Not final, because `resource` is filled in after construction, either by the queued task or
    // by the first cast.
    private String resourceName;
    private SkillResource resource;
    private PlaceholderDouble amount;
    private String statName;

    public ModifyResourceMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        this.amount = PlaceholderDouble.of(mlc.getString(new String[]{"amount", "a"}, "1"));
        // Optional. When it names a stat the stat manager knows, that stat's value replaces the
        // amount.
        this.statName = mlc.getString("stat", null);
        // Defaults to Mana when no resource key is given.
        this.resourceName = mlc.getString(new String[]{"resource", "reagent", "res", "r"}, "Mana");
        // The lookup runs after reload instead of now. If it fails, the error is logged against
        // this config line and `resource` stays null for the casts to retry.
        MythicBukkit.inst().getClock().queuePostReload(() -> {
            Optional<SkillResource> maybeResource = getRPG().getSkillManager().getReagentManager().getReagent(this.resourceName);
            if (!maybeResource.isPresent()) {
                MythicLogger.errorMechanicConfig(loader.getContainer(), mlc, "Invalid resource type specified");
                return;
            }
            this.resource = maybeResource.get();
        });
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (!data.getCaster().getEntity().isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        // Covers a cast before the queued lookup ran or after it failed. A found resource is
        // stored, so later casts skip this step.
        if (this.resource == null) {
            var maybeResource = getRPG().getSkillManager().getReagentManager().getReagent(this.resourceName);
            if (!maybeResource.isPresent()) {
                MythicLogger.error("Invalid resource type specified: '" + this.resourceName + "'");
                return SkillResult.INVALID_CONFIG;
            } else {
                this.resource = maybeResource.get();
            }
        }
        AbstractPlayer caster = data.getCaster().getEntity().asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return SkillResult.INVALID_TARGET;
        }
        Profile profile = profileWrapper.getActiveProfile().get();
        float val = 0;
        // An unknown stat name quietly falls back to the amount placeholder. A known stat uses the
        // player's current registry value: a stat at 12.5 passes 12.5 whatever the amount is.
        if (this.statName != null) {
            Optional<StatType> maybeStat = MythicBukkit.inst().getStatManager().getStat(this.statName);
            if (maybeStat.isPresent()) {
                val = (float) profile.getPlayerData().getStatRegistry().get(maybeStat.get());
            } else {
                val = (float) this.amount.get(data);
            }
        } else {
            val = (float) this.amount.get(data);
        }
        // The value is handed over with its sign unchanged, so a negative amount or stat value
        // reaches `modifyResourceAmount` as is.
        profile.modifyResourceAmount(this.resource, val);
        // SUCCESS is returned without checking what the profile did with the value.
        return SkillResult.SUCCESS;
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        // Same steps as `cast`, but the profile and stat value come from the target rather than
        // the caster.
        if (!target.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        if (this.resource == null) {
            var maybeResource = getRPG().getSkillManager().getReagentManager().getReagent(this.resourceName);
            if (!maybeResource.isPresent()) {
                MythicLogger.error("Invalid resource type specified: '" + this.resourceName + "'");
                return SkillResult.INVALID_CONFIG;
            } else {
                this.resource = maybeResource.get();
            }
        }
        // Despite its name, this local holds the target player.
        AbstractPlayer caster = target.asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return SkillResult.INVALID_TARGET;
        }
        Profile profile = profileWrapper.getActiveProfile().get();
        float val = 0;
        if (this.statName != null) {
            Optional<StatType> maybeStat = MythicBukkit.inst().getStatManager().getStat(this.statName);
            if (maybeStat.isPresent()) {
                val = (float) profile.getPlayerData().getStatRegistry().get(maybeStat.get());
            } else {
                val = (float) this.amount.get(data);
            }
        } else {
            val = (float) this.amount.get(data);
        }
        profile.modifyResourceAmount(this.resource, val);
        return SkillResult.SUCCESS;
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
