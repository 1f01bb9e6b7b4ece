// Stand-in for the skill engine's API helper: casting a meta-skill by name from game-server objects.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class BukkitAPIHelper {
    public boolean castSkill(Entity caster, String skillName) {
        return castSkill(caster, skillName, caster, caster.getLocation(), List.of(caster), List.of(), 1f);
    }

    public boolean castSkill(Entity caster, String skillName, Entity trigger, Location origin, Collection<Entity> eTargets, Collection<Location> lTargets, float power) {
        Optional<Skill> skill = MythicBukkit.inst().getSkillManager().getSkill(skillName);
        if (skill.isEmpty() || caster == null) return false;
        List<AbstractEntity> entities = eTargets == null ? List.of() : eTargets.stream().map(BukkitAdapter::adapt).toList();
        List<AbstractLocation> locations = lTargets == null ? List.of() : lTargets.stream().map(BukkitAdapter::adapt).toList();
        var meta = new SkillMetadataImpl(SkillTriggers.API, MythicBukkit.inst().getSkillManager().getCaster(BukkitAdapter.adapt(caster)),
            BukkitAdapter.adapt(trigger), BukkitAdapter.adapt(origin), entities, locations, power);
        skill.get().execute(meta);
        return true;
    }
}
