// Stand-in for the skill engine's mechanic of a skill line "name{options} @targeter ~onTrigger ?condition":
// targeting, inline conditions ("?name", "?!name" negated, "?~name" on targets) and the trigger it listens to.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import java.util.*;

public abstract class SkillMechanic {
    protected final SkillExecutor manager;
    protected final String line;
    protected final MythicLineConfig config;
    protected SkillTargeter targeter;
    protected SkillTrigger trigger = SkillTriggers.DEFAULT;
    protected int timerInterval = 0;
    protected final List<SkillCondition> conditions = new ArrayList<>();
    protected final List<SkillCondition> targetConditions = new ArrayList<>();

    public SkillMechanic(SkillExecutor manager, String line, MythicLineConfig mlc) {
        this.manager = manager; this.line = line; this.config = mlc;
        List<String> tokens = MythicLineConfigImpl.tokens(line == null ? "" : line);
        for (int i = 1; i < tokens.size(); i++) {
            String t = tokens.get(i);
            if (t.startsWith("@")) targeter = manager.getTargeter(t.substring(1));
            else if (t.startsWith("~on")) {
                trigger = SkillTriggers.get(t);
                int colon = t.indexOf(':');
                if (colon > 0) try { timerInterval = Integer.parseInt(t.substring(colon + 1)); } catch (NumberFormatException ignored) { }
            } else if (t.startsWith("?")) {
                boolean onTarget = t.startsWith("?~");
                String c = t.substring(onTarget ? 2 : 1);
                SkillCondition sc = manager.getCondition(c);
                (onTarget ? targetConditions : conditions).add(sc);
            }
        }
    }

    public String getConfigLine() { return line; }
    public MythicLineConfig getConfig() { return config; }
    public SkillTrigger getTrigger() { return trigger; }
    public int getTimerInterval() { return timerInterval; }
    public void setTimerInterval(int interval) { this.timerInterval = interval; }
    public Optional<SkillTargeter> getTargeter() { return Optional.ofNullable(targeter); }
    public ThreadSafetyLevel getThreadSafetyLevel() { return ThreadSafetyLevel.EITHER; }

    /** Runs the mechanic itself on a run whose targets are already set. */
    public SkillResult cast(SkillMetadata data) { return SkillResult.SUCCESS; }

    public boolean isUsableFromCaster(SkillMetadata data) {
        for (SkillCondition c : conditions) if (!c.evaluateCaster(data)) return false;
        return true;
    }

    public boolean isUsableFromSkill(SkillMetadata data) { return isUsableFromCaster(data); }

    /** A copy of the run with this line's targets: its targeter's, else the inherited ones, else the caster. */
    public SkillMetadata evaluateTargets(SkillMetadata data) {
        SkillMetadata meta = data instanceof SkillMetadataImpl impl ? impl.copy() : data.deepClone();
        if (targeter != null) targeter.setTargets(meta);
        else if (meta.getEntityTargets().isEmpty() && meta.getLocationTargets().isEmpty() && meta.getCaster() != null && meta.getCaster().getEntity() != null)
            meta.setEntityTarget(meta.getCaster().getEntity());
        for (SkillCondition c : targetConditions) c.evaluateTargets(meta);
        return meta;
    }

    /** Targets, checks the inline conditions and casts (on the main thread when the mechanic needs it). */
    public boolean execute(SkillMetadata data) {
        if (!isUsableFromCaster(data)) return false;
        SkillMetadata meta = evaluateTargets(data);
        Runnable run = () -> {
            try {
                cast(meta);
            } catch (Throwable t) {
                MythicLogger.error("Error running skill line ''{0}'': {1}", line, String.valueOf(t));
                t.printStackTrace();
            }
        };
        if (getThreadSafetyLevel() == ThreadSafetyLevel.SYNC_ONLY && !org.bukkit.Bukkit.isPrimaryThread() && MythicBukkit.inst() != null)
            org.bukkit.Bukkit.getScheduler().runTask(MythicBukkit.inst(), run);
        else run.run();
        return true;
    }

    protected static Collection<AbstractEntity> targets(SkillMetadata meta) { return new ArrayList<>(meta.getEntityTargets()); }

    @Override public String toString() { return line; }
}
