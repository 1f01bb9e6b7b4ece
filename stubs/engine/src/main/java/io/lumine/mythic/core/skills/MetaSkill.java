// Stand-in for the skill engine's meta-skill (a key of a pack's skills/*.yml, or a wrapped list of lines):
// Skills (lines), Conditions, TriggerConditions, TargetConditions, Cooldown (seconds), Targeter.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.core.logging.MythicLogger;
import java.io.File;
import java.util.*;

public class MetaSkill implements Skill {
    private final SkillExecutor manager;
    private final Pack pack;
    private final File file;
    private final String internalName;
    private final MythicConfig config;
    private final List<String> lines;
    private final PlaceholderDuration cooldown;
    private volatile List<SkillMechanic> mechanics;
    private List<SkillCondition> conditions, triggerConditions, targetConditions;
    private SkillTargeter targeter;

    public MetaSkill(SkillExecutor manager, Pack pack, File file, String internalName, MythicConfig config, List<String> lines) {
        this.manager = manager; this.pack = pack; this.file = file; this.internalName = internalName; this.config = config;
        this.lines = lines != null ? lines : config == null ? List.of() : config.getStringList("Skills");
        String cd = config == null ? null : config.getString("Cooldown", null);
        this.cooldown = cd == null ? null : PlaceholderDuration.of(cd, DurationUnit.SECONDS);
    }

    /** Builds the lines, conditions and targeter on first use (so components registered later are found). */
    private void parse() {
        if (mechanics != null) return;
        synchronized (this) {
            if (mechanics != null) return;
            conditions = conditions("Conditions");
            triggerConditions = conditions("TriggerConditions");
            targetConditions = conditions("TargetConditions");
            String t = config == null ? null : config.getString("Targeter", null);
            targeter = t == null ? null : manager.getTargeter(t.startsWith("@") ? t.substring(1) : t);
            List<SkillMechanic> list = new ArrayList<>();
            for (String line : lines) {
                SkillMechanic m = manager.getMechanic(line);
                if (m != null) list.add(m);
            }
            mechanics = list;
        }
    }

    private List<SkillCondition> conditions(String key) {
        List<SkillCondition> out = new ArrayList<>();
        if (config != null) for (String s : config.getStringList(key)) out.add(manager.getCondition(s));
        return out;
    }

    /** Forgets the built lines; they are built again on next use. */
    public void invalidate() { mechanics = null; }

    @Override public String getInternalName() { return internalName; }
    @Override public MythicConfig getConfig() { return config; }
    public Pack getPack() { return pack; }
    public File getFile() { return file; }
    public List<SkillMechanic> getMechanics() { parse(); return mechanics; }
    public Collection<SkillCondition> getConditions() { parse(); return conditions; }
    public Collection<SkillCondition> getConditionsTrigger() { parse(); return triggerConditions; }
    public Collection<SkillCondition> getConditionsTarget() { parse(); return targetConditions; }
    public Optional<SkillTargeter> getTargeter() { parse(); return Optional.ofNullable(targeter); }
    public PlaceholderDuration getCooldown() { return cooldown; }

    @Override public boolean onCooldown(SkillCaster caster) { return getCooldown(caster) > 0; }
    @Override public float getCooldown(SkillCaster caster) {
        if (caster == null || caster.getUniqueId() == null) return 0;
        Long end = manager.cooldownEnds.get(internalName + ":" + caster.getUniqueId());
        return end == null ? 0 : Math.max(0, (end - System.currentTimeMillis()) / 1000f);
    }
    @Override public void setCooldown(SkillCaster caster, double seconds) {
        if (caster == null || caster.getUniqueId() == null) return;
        String key = internalName + ":" + caster.getUniqueId();
        if (seconds <= 0) manager.cooldownEnds.remove(key);
        else manager.cooldownEnds.put(key, System.currentTimeMillis() + (long) (seconds * 1000));
    }

    /** Checks cooldown and conditions, starts the cooldown, then runs every line. */
    @Override public void execute(SkillMetadata data) {
        parse();
        if (onCooldown(data.getCaster())) return;
        for (SkillCondition c : conditions) if (!c.evaluateCaster(data)) return;
        for (SkillCondition c : triggerConditions) if (!c.evaluateTrigger(data)) return;
        for (SkillCondition c : targetConditions) if (!c.evaluateTargets(data)) return;
        if (cooldown != null) {
            double seconds = cooldown.get(data).getMilliseconds() / 1000.0;
            if (seconds > 0) setCooldown(data.getCaster(), seconds);
        }
        MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "Running skill {0}", internalName);
        for (SkillMechanic m : mechanics) m.execute(data);
    }

    @Override public String toString() { return "MetaSkill{" + internalName + "}"; }
}
