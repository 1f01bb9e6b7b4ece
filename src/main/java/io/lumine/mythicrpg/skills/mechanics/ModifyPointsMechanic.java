/*
 * Skill mechanic that adds to, removes from or sets a player's balance of a named point type. The
 * constructor stores the amount as a placeholder, the type name as raw text and the operation as
 * the private enum. Each cast first checks that the target is a player. `modifyPoints` then
 * validates the name, looks it up in the attribute point manager, and finds the active profile.
 * Finally it applies the operation with a rounded, non-negative whole amount.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;

import java.util.Optional;

@MythicMechanic(name = "modifypoints", aliases = "points", description = "Modifies a player's semi-permanent point balance")
public class ModifyPointsMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    private final PlaceholderDouble amount;
    private final String pointTypeName;
    private final Operation operation;

    public ModifyPointsMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        this.amount = PlaceholderDouble.of(mlc.getString(new String[]{"amount", "a"}, "1"));
        // Defaults to empty, which `modifyPoints` logs and reports as INVALID_CONFIG on every
        // cast. The name is looked up on each cast, not at load.
        this.pointTypeName = mlc.getString(new String[]{"type", "point", "pointtype", "p"}, "");
        // An unrecognised operation falls back to ADD.
        this.operation = parseOperation(mlc.getString(new String[]{"operation", "op", "mode"}, "ADD"));
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        if (!data.getCaster().getEntity().isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        return this.modifyPoints(data, data.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) {
            return SkillResult.INVALID_TARGET;
        }
        return this.modifyPoints(data, target);
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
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

    private SkillResult modifyPoints(SkillMetadata data, AbstractEntity target) {
        if (this.pointTypeName == null || this.pointTypeName.isEmpty()) {
            MythicLogger.error("Invalid point type specified for modifypoints mechanic.");
            return SkillResult.INVALID_CONFIG;
        }

        // Lookup happens before the profile check, so an unknown type is reported even for players
        // without a profile.
        Optional<PointType> maybePointType = getRPG().getAttributePointManager().getPointType(this.pointTypeName);
        if (maybePointType.isEmpty()) {
            MythicLogger.error("Invalid point type specified: '" + this.pointTypeName + "'");
            return SkillResult.INVALID_CONFIG;
        }

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(target.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return SkillResult.INVALID_TARGET;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        PointType pointType = maybePointType.get();
        // Rounded half up, then clamped at zero: 2.5 gives 3 and -4 gives 0. A negative amount
        // therefore never subtracts; subtraction happens only through REMOVE.
        int val = Math.max(0, (int) Math.round(this.amount.get(data)));

        // Every enum constant has a branch, so exactly one profile call runs. The result is
        // SUCCESS whatever the profile does with the value.
        switch (this.operation) {
            case ADD -> profile.addPoints(pointType, val);
            case REMOVE -> profile.removePoints(pointType, val);
            case SET -> profile.setPoints(pointType, val);
        }
        return SkillResult.SUCCESS;
    }

    private static Operation parseOperation(String rawOperation) {
        if (rawOperation == null || rawOperation.isEmpty()) {
            return Operation.ADD;
        }
        try {
            // Uppercased with the default locale and not trimmed, so " set" with a leading space
            // falls back to ADD.
            return Operation.valueOf(rawOperation.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return Operation.ADD;
        }
    }

    /**
     * Operations selectable through the operation, op or mode keys.
     */
    private enum Operation {
        ADD,
        REMOVE,
        SET
    }
}
