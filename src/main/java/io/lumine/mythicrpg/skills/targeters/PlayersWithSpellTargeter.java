/*
 * Collects the online players that PlayerSpellFilter accepts for one configured spell id and an
 * optional level range, as skill targets. Both options are parsed once at construction and reused
 * on every call. With no usable spell id the targeter selects nobody. Matches are gathered in an
 * unordered HashSet.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Collection;
import java.util.HashSet;

@MythicTargeter(name = "playersWithSpell", aliases = {"PWS", "playersKnowingSpell"}, description = "Targets all online players who have learned the given spell")
public class PlayersWithSpellTargeter implements IEntityTargeter {

    private final String spellId;
    private final RangedInt level;

    public PlayersWithSpellTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        MythicLineConfig mlc = loader.getConfig();
        this.spellId = mlc.getString(new String[]{"spell", "id", "s"}, null);
        String levelArg = mlc.getString(new String[]{"level", "l"}, null);
        // A missing or blank level is stored as null rather than parsed into a range, and the
        // filter receives that null.
        this.level = levelArg == null || levelArg.isBlank() ? null : new RangedInt(levelArg);
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        HashSet<AbstractEntity> targets = new HashSet<>();
        // A null or blank spell id returns the empty set before the online player list is read, so
        // a line without a spell option targets no one.
        if (this.spellId == null || this.spellId.isBlank()) {
            return targets;
        }
        // The live online list is read on each call, so players who joined since the last cast are
        // considered.
        for (AbstractPlayer player : MythicBukkit.inst().getBootstrap().getOnlinePlayers()) {
            if (PlayerSpellFilter.matches(player, this.spellId, this.level)) {
                targets.add(player);
            }
        }
        return targets;
    }
}
