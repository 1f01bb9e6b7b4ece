/*
 * Grants a spell to a profile while a talent has points invested, recording it under the TALENT
 * source with the talent's id so it can be found and removed again. applyTalent looks the spell up
 * by name, works out a level from the invested points or from a configured level placeholder, and
 * does nothing if that exact entry already exists; otherwise it forgets and relearns the spell.
 * The nested Factory reads the spell name and level from the component config, falling back to the
 * talent config, and sets the talent's investment icon from the spell's icon.
 */
package io.lumine.mythicrpg.archetypes.talents.components;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.Iconable;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.modifiers.TalentModifierContext;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellSource;
import lombok.Getter;

import java.util.Objects;
import java.util.Optional;

public class SpellTalentComponent implements TalentComponent {
    private final Talent talent;
    @Getter private final String spellName;
    /**
     * When null, the spell level is simply the number of invested points.
     */
    private final PlaceholderDouble level;

    public SpellTalentComponent(Talent talent, String spellName)
    {
        this(talent, spellName, null);
    }

    public SpellTalentComponent(Talent talent, String spellName, PlaceholderDouble level)
    {
        this.talent = talent;
        this.spellName = spellName;
        this.level = level;
    }

    @Override
    public void applyTalent(Profile profile, int points)
    {
        if(profile == null) return;
        // Zero or negative points mean the talent is no longer invested, so the spell is removed
        // instead of learned.
        if(points <= 0) {removeTalent(profile); return;}

        Optional<Spell> maybeSpell = getSpell();
        if(maybeSpell.isEmpty())
        {
            MythicLogger.error("Spell " + spellName + " not found for talent " + talent.getId());
            return;
        }
        Spell spell = maybeSpell.get();

        int spellLevel = resolveSpellLevel(profile, points);
        // Returning early avoids a forget and relearn on every reapply when neither the points nor
        // the resolved level have changed.
        if(knowsSpellFromTalent(profile, spell, spellLevel)) return;
        if(!spell.isLearnable(profile)) return;

        // Clearing this talent's earlier entry first means a level change replaces the old level
        // instead of leaving it in place beside the new one.
        profile.forgetSpell(spell, SpellSource.TALENT, talent.getId());
        profile.learnSpell(spell, spellLevel, SpellSource.TALENT, talent.getId());
    }

    /**
     * True only when the learned record for this spell has a TALENT source whose data equals this
     * talent's id at exactly this level; another source, or this talent at another level, gives
     * false.
     */
    private boolean knowsSpellFromTalent(Profile profile, Spell spell, int spellLevel)
    {
        ProfileSpellData spellData = profile.getLearnedSkills().get(spell.getInternalName());
        if(spellData == null) return false;

        for(ProfileSpellData.SpellSourceData source : spellData.getSources())
        {
            if(source.getSource() != SpellSource.TALENT) continue;
            if(!Objects.equals(source.getSourceData(), talent.getId())) continue;
            if(source.getLevel() == spellLevel) return true;
        }

        return false;
    }

    @Override
    public void removeTalent(Profile profile)
    {
        if(profile == null) return;
        // Works by name, so the spell is forgotten even if it no longer resolves in the skill
        // manager.
        profile.forgetSpell(spellName, SpellSource.TALENT, talent.getId());
    }

    public Optional<Spell> getSpell()
    {
        return MythicRPG.inst().getSkillManager().getSkill(spellName);
    }

    /**
     * With no configured level, returns the points unchanged, so 3 points give level 3. Otherwise
     * it evaluates the placeholder with the talent and a rank of at least 1 in the metadata,
     * rounds, and floors the result at 1: 2.4 gives 2, and 0.3 rounds to 0 and becomes 1.
     */
    public int resolveSpellLevel(Profile profile, int points)
    {
        if(level == null) return points;

        // A null profile or missing player data still builds metadata, only without a caster
        // entity.
        PlayerData playerData = profile == null ? null : profile.getPlayerData();
        SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.API, playerData, playerData == null ? null : playerData.getEntity());
        meta.setMetadata("talent", talent);
        meta.setMetadata("talent_modifier_context", new TalentModifierContext(talent, Math.max(1, points)));
        double value = level.get(PlaceholderContext.builder().meta(meta).build());
        return Math.max(1, (int) Math.round(value));
    }

    public static class Factory implements TalentComponentFactory
    {
        private final Talent talent;
        private final MythicConfig talentConfig;
        private final MythicConfig componentConfig;
        private final String spellName;
        private final PlaceholderDouble level;

        public Factory(Talent talent, MythicConfig talentConfig, MythicConfig componentConfig)
        {
            this.talent = talent;
            this.talentConfig = talentConfig;
            this.componentConfig = componentConfig;
            // A Spell key on the component overrides the talent's own Spell key, which serves as
            // the default.
            if(componentConfig != null) spellName = componentConfig.getString("Spell", talentConfig.getString("Spell"));
            else spellName = talentConfig.getString("Spell");
            level = loadLevel();

            updateTalentIcon();
        }

        @Override
        public TalentComponent create()
        {
            // No spell name means no component; callers receive null.
            if(spellName == null || spellName.isEmpty()) return null;
            return new SpellTalentComponent(talent, spellName, level);
        }

        private PlaceholderDouble loadLevel()
        {
            // Reads the Level or SpellLevel keys from the component config, defaulting to the same
            // keys on the talent config. A missing or blank value leaves level null, so the spell
            // level follows the points.
            String configured = componentConfig == null
                    ? talentConfig.getString(new String[]{"Level", "SpellLevel"}, null)
                    : componentConfig.getString(new String[]{"Level", "SpellLevel"}, talentConfig.getString(new String[]{"Level", "SpellLevel"}, null));
            return configured == null || configured.isBlank() ? null : PlaceholderDouble.of(configured);
        }

        private void updateTalentIcon()
        {
            // The icon is replaced only when the spell resolves while the factory is built;
            // otherwise the talent keeps its current icon.
            if(spellName == null || spellName.isEmpty()) return;

            Spell spell = MythicRPG.inst().getSkillManager().getSkill(spellName).orElse(null);
            if(spell == null) return;

            talent.setTalentInvestmentIcon(Iconable.get(talent, talentConfig, spell.getIcon()));
        }
    }
}
