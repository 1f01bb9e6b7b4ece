package io.lumine.mythicrpg.social;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.BukkitAdapter;

import org.bukkit.entity.Player;

/**
 * Resolves the Bukkit {@link Player} out of Mythic entity contexts for the
 * social conditions.
 */
public final class SocialResolver {

    private SocialResolver() {
        // Utility class — no instances
    }

    /**
     * Extracts the backing Bukkit {@link Player} from a Mythic entity, or
     * {@code null} when the entity is absent or not a player.
     */
    public static Player asPlayer(AbstractEntity entity) {
        // Absent or non-player entities give null, and every social condition treats null as a
        // failed check.
        return entity != null && entity.isPlayer() ? BukkitAdapter.adapt(entity.asPlayer()) : null;
    }

    /** The Bukkit player casting the skill, or {@code null} when the caster is not a player. */
    public static Player caster(SkillMetadata data) {
        SkillCaster caster = data.getCaster();
        // A caster that is missing or not a player also gives null.
        return caster == null ? null : asPlayer(caster.getEntity());
    }
}
