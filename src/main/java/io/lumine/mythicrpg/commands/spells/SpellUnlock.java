/*
 * Pairs a spell name with a level and looks up the matching spell through the plugin's skill
 * manager on request.
 */
package io.lumine.mythicrpg.commands.spells;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;

public record SpellUnlock(String spellName, int level) {
    public Optional<Spell> getSpell() {
        // The lookup runs on every call through the plugin instance, so the result reflects the
        // skills loaded at that moment.
        return MythicRPG.inst().getSkillManager().getSkill(spellName);
    }
}
