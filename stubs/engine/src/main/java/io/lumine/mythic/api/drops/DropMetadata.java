// Stand-in for the skill engine's context of a drop being given.
package io.lumine.mythic.api.drops;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.adapters.AbstractEntity;
import java.util.Optional;

public interface DropMetadata {
    Optional<SkillCaster> getDropper();
    Optional<AbstractEntity> getCause();
}
