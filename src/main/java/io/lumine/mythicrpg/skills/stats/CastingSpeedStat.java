/*
 * Declares the casting speed stat under the key CASTING_SPEED, with a base of 1 and a minimum of
 * 0.01. It is offered only to players and to entities the MythicMobs mob manager recognizes.
 */
package io.lumine.mythicrpg.skills.stats;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.types.StaticStat;

/**
 * Entity stat for casting speed.
 */
public class CastingSpeedStat extends StaticStat {

    public static final String KEY = "CASTING_SPEED";
    public static final double DEFAULT_BASE_VALUE = 1;
    public static final double DEFAULT_MIN_VALUE = 0.01;

    public CastingSpeedStat() {
        super(KEY);
    }

    @Override
    public void initialize(StatExecutor manager) {
        super.initialize(manager);
    }

    /*
      CastingSpeedStat applies only to MythicMobs and players.
    */
    public boolean isApplicable(AbstractEntity entity) {
        // Players are accepted without consulting the mob manager; other entities must be
        // registered MythicMobs.
        return (entity.isPlayer() || MythicBukkit.inst().getMobManager().isMythicMob(entity));
    }
}
