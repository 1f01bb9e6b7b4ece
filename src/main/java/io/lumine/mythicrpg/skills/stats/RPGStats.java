package io.lumine.mythicrpg.skills.stats;

import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

/**
 * Facades for MythicRPG's use of the stat system.
 */
public final class RPGStats {

    /**
     * Created lazily on the first call to getCastingSpeedStat and reused afterwards.
     */
    private static CastingSpeedStat castingSpeed;

    private RPGStats() {
    }

    /**
     * Obtain the singleton instance of the CastingSpeedStat.
     *
     * @return The singleton instance of the CastingSpeedStat.
     */
    public static CastingSpeedStat getCastingSpeedStat() {
        if (castingSpeed == null)
            castingSpeed = new CastingSpeedStat();

        return castingSpeed;
    }

    /**
     * Gets the current value of the Casting Speed stat for a profile.
     * Not to be confused with cast time, which is a SkillMetadata modifier.
     * Returns 1.0 if the profile has no player data or the stat is missing, disabled or uninitialized.
     *
     * @param profile The profile to check.
     * @return The current value of the Casting Speed stat for the specified profile.
     */
    public static double getCastingSpeed(Profile profile) {
        if (profile == null || profile.getPlayerData() == null) return CastingSpeedStat.DEFAULT_BASE_VALUE;

        // A missing stat gives an empty Optional rather than null; the overload below handles it.
        Optional<StatType> maybeStat = MythicRPG.inst().getMythic().getStatManager().getStat(CastingSpeedStat.KEY);

        return getCastingSpeed(profile, maybeStat);
    }

    /**
     * Gets the current value of the Casting Speed stat for a profile.
     * Not to be confused with cast time, which is a SkillMetadata modifier.
     * Returns 1.0 if the profile has no player data or the stat is missing, disabled or uninitialized.
     *
     * @param profile The profile to check.
     * @param maybeStat The caller pre-lookup of the stat.
     * @return The current value of the Casting Speed stat for the specified profile.
     */
    static double getCastingSpeed(Profile profile, Optional<StatType> maybeStat) {
        // The null checks are repeated here because this overload can be called directly.
        if (profile == null || profile.getPlayerData() == null) return CastingSpeedStat.DEFAULT_BASE_VALUE;
        if (maybeStat.isEmpty()) return CastingSpeedStat.DEFAULT_BASE_VALUE;
        StatType stat = maybeStat.get();
        // A stat that is registered but disabled or not yet initialized still yields the neutral
        // 1.0.
        if (!stat.isEnabled() || !stat.isInitialized()) return CastingSpeedStat.DEFAULT_BASE_VALUE;

        return profile.getPlayerData().getStatRegistry().get(stat);
    }

}
