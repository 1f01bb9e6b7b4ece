/*
 * Matches a player who has an active spell cast, optionally only when that cast is of a named
 * spell. The cast is fetched from the spell cast manager by Bukkit player. The optional spell
 * placeholder is resolved for each entity and compared against the cast's spell.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.casting.ActiveSpellCast;
import io.lumine.mythicrpg.skills.SorceryCondition;

import java.util.Optional;

import org.bukkit.entity.Player;

@MythicCondition(
        name = "isCastingSpell",
        aliases = { "isSpellCasting", "castingSpell" },
        description = "Matches if the target player is actively casting a spell"
)
public class IsCastingSpellCondition extends SorceryCondition implements IEntityCondition {
    private final PlaceholderString spell;

    public IsCastingSpellCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The name may come from a keyed argument or from the line's plain argument; leaving out
        // both makes this a plain is-casting test.
        this.spell = mlc.getPlaceholderString(new String[]{"spell", "id", "s"}, loader.getArgument());
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) return false;
        Player player = (Player) entity.asPlayer().getBukkitEntity();
        Optional<ActiveSpellCast> maybeCast = this.getRPG().getProfileManager().getCastingManager().getSpellCastManager().getActiveCast(player);
        if (maybeCast.isEmpty()) return false;

        // A null or blank spell name means any active cast matches.
        if (this.spell == null) return true;
        String spellName = this.spell.get(entity);
        if (spellName == null || spellName.isBlank()) return true;
        // The comparison uses the cast spell's internal name and ignores case, so spell=Fireball
        // matches a cast of fireball.
        return maybeCast.get().getSpell().getInternalName().equalsIgnoreCase(spellName);
    }
}
