/*
 * Resolves a spell name by its exact key first, then by its trimmed, locale-independent lowercase
 * form. For example, " FireBall " finds the entry stored under "fireball". A null name yields
 * empty.
 */
package io.lumine.mythicrpg.skills;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

final class SpellLookup {

    private SpellLookup() {}

    static Optional<Spell> findSkill(Map<String, Spell> exactSkills, Map<String, Spell> normalizedSkills, String skillName) {
        if (skillName == null) {
            return Optional.empty();
        }
        Spell directMatch = exactSkills.get(skillName);
        if (directMatch != null) {
            return Optional.of(directMatch);
        }
        return Optional.ofNullable(normalizedSkills.get(normalizeSkillName(skillName)));
    }

    static String normalizeSkillName(String skillName) {
        return skillName.trim().toLowerCase(Locale.ROOT);
    }
}
