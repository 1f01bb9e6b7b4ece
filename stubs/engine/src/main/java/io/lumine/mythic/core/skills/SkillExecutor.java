// Stand-in for the skill engine's skill manager: meta-skills from the packs' skills/*.yml (each top-level key
// is a skill), skill lines built into mechanics, conditions and targeters (built-ins: skill{s=}, message{m=},
// cancelevent, setvariable, @self, @trigger, @PIR{r=}; anything else through the load events that the plug-ins' component
// registries answer), wrapped skills, casters and cooldowns.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.*;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.*;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.auras.AuraExecutor;
import io.lumine.mythic.core.skills.commands.CommandSkillExecutor;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythic.core.skills.mechanics.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class SkillExecutor {
    public interface MechanicFactory { SkillMechanic create(SkillExecutor manager, String line, MythicLineConfig mlc); }

    private final MythicBukkit plugin;
    private final Map<String, MetaSkill> skills = new ConcurrentHashMap<>();
    private final Map<String, MechanicFactory> mechanics = new HashMap<>();
    private final Map<String, Function<MythicLineConfig, IEntityTargeter>> targeters = new HashMap<>();
    private final SkillTriggerBus eventBus = new SkillTriggerBus();
    private final AuraExecutor auraManager = new AuraExecutor();
    private final CommandSkillExecutor commandSkillExecutor;
    /** Cooldown end (epoch ms) per "skill:caster", kept across reloads. */
    final Map<String, Long> cooldownEnds = new ConcurrentHashMap<>();

    public SkillExecutor(MythicBukkit plugin) {
        this.plugin = plugin;
        this.commandSkillExecutor = new CommandSkillExecutor(this);
        // Only these few mechanics and targeters are built in here; the real engine ships many
        // more (damage, heal, @Target, @MIR and others), which this stub reaches only through load
        // events answered by plug-ins.
        for (String n : List.of("skill", "metaskill", "meta")) mechanics.put(n, MetaSkillMechanic::new);
        for (String n : List.of("message", "msg")) mechanics.put(n, MessageMechanic::new);
        mechanics.put("cancelevent", (m, line, mlc) -> new SkillMechanic(m, line, mlc) {
            @Override public SkillResult cast(SkillMetadata data) { data.setCancelled(true); return SkillResult.SUCCESS; }
        });
        // setvariable{var=[caster.]NAME;value=TEXT;save=true}: sets a player variable of the caster (kept with its data)
        mechanics.put("setvariable", (m, line, mlc) -> new SkillMechanic(m, line, mlc) {
            final String var = mlc.getString(new String[]{"variable", "var"}, "").replaceFirst("^caster\\.", "");
            final io.lumine.mythic.api.skills.placeholders.PlaceholderString value = mlc.getPlaceholderString(new String[]{"value", "val"}, "");
            final boolean save = mlc.getBoolean("save", false);
            @Override public SkillResult cast(SkillMetadata data) {
                if (!(data.getCaster() instanceof io.lumine.mythic.core.players.PlayerData pd)) return SkillResult.INVALID_TARGET;
                pd.getVariables().put(var, new io.lumine.mythic.core.skills.variables.Variable(io.lumine.mythic.core.skills.variables.Variable.Type.STRING, value.get(data), save));
                return SkillResult.SUCCESS;
            }
        });
        targeters.put("self", mlc -> d -> d.getCaster() == null ? List.of() : List.of(d.getCaster().getEntity()));
        targeters.put("caster", targeters.get("self"));
        targeters.put("trigger", mlc -> d -> d.getTrigger() == null ? List.of() : List.of(d.getTrigger()));
        Function<MythicLineConfig, IEntityTargeter> pir = mlc -> {
            var radius = mlc.getPlaceholderDouble(new String[]{"radius", "r"}, 5);
            return d -> {
                AbstractLocation o = d.getCaster() == null ? d.getOrigin() : d.getCaster().getLocation();
                if (o == null) return List.of();
                double r = radius.get(d);
                List<AbstractEntity> out = new ArrayList<>();
                for (AbstractPlayer p : o.getWorld().getPlayers()) if (p.getLocation().distanceSquared(o) <= r * r) out.add(p);
                return out;
            };
        };
        targeters.put("pir", pir);
        targeters.put("playersinradius", pir);
    }

    public MythicBukkit getPlugin() { return plugin; }
    public SkillTriggerBus getEventBus() { return eventBus; }
    public AuraExecutor getAuraManager() { return auraManager; }
    public CommandSkillExecutor getCommandSkillExecutor() { return commandSkillExecutor; }

    /** Reads every pack's skills folder. */
    public void load() {
        skills.clear();
        for (Pack pack : plugin.getPackManager().getPacks()) {
            for (File file : IOHandler.getAllFiles(pack.getPackFolder("skills", false).getAbsolutePath())) {
                MythicConfigImpl config = new MythicConfigImpl(file);
                for (String key : config.getKeys()) skills.put(key.toLowerCase(Locale.ROOT), new MetaSkill(this, pack, file, key, config.getNestedConfig(key), null));
            }
        }
        MythicLogger.log("Loaded {0} skills", skills.size());
        commandSkillExecutor.load();
    }

    /** Lets every meta-skill build its lines again (after new components were registered). */
    public void invalidate() { skills.values().forEach(MetaSkill::invalidate); }

    public Collection<Skill> getSkills() { return new ArrayList<>(skills.values()); }
    public Optional<Skill> getSkill(String name) { return name == null ? Optional.empty() : Optional.ofNullable(skills.get(name.toLowerCase(Locale.ROOT))); }

    private static String clean(String line) {
        String s = line == null ? "" : line.trim();
        return s.startsWith("- ") ? s.substring(2).trim() : s;
    }

    /** The mechanic of a skill line, or null (logged) when no built-in or plug-in knows its name. */
    public SkillMechanic getMechanic(String line) {
        line = clean(line);
        MythicLineConfig mlc = new MythicLineConfigImpl(line);
        MechanicFactory f = mechanics.get(mlc.getKey().toLowerCase(Locale.ROOT));
        if (f != null) return f.create(this, line, mlc);
        MythicMechanicLoadEvent ev = new MythicMechanicLoadEvent(this, mlc.getKey(), mlc);
        org.bukkit.Bukkit.getPluginManager().callEvent(ev);
        if (ev.getRegistered() != null) return new CustomMechanic(this, line, mlc, ev.getRegistered());
        MythicLogger.error("Unknown mechanic ''{0}'' in skill line: {1}", mlc.getKey(), line);
        return null;
    }

    /** The condition of a condition line ("name{options} [true|false]", "!" in front negates), or an InvalidCondition. */
    public SkillCondition getCondition(String line) {
        line = clean(line);
        String body = line.startsWith("!") ? line.substring(1) : line;
        MythicLineConfig mlc = new MythicLineConfigImpl(body);
        MythicConditionLoadEvent ev = new MythicConditionLoadEvent(this, mlc.getKey(), mlc);
        org.bukkit.Bukkit.getPluginManager().callEvent(ev);
        if (ev.getRegistered() != null) return new SkillCondition(line, mlc, ev.getRegistered());
        MythicLogger.error("Unknown condition ''{0}'' in line: {1}", mlc.getKey(), line);
        return new InvalidCondition(line);
    }

    /** The targeter of "name{options}" (without '@'), or null. */
    public SkillTargeter getTargeter(String token) {
        MythicLineConfig mlc = new MythicLineConfigImpl(token);
        var f = targeters.get(mlc.getKey().toLowerCase(Locale.ROOT));
        if (f != null) return new SkillTargeter(mlc, f.apply(mlc));
        MythicTargeterLoadEvent ev = new MythicTargeterLoadEvent(this, mlc.getKey(), mlc);
        org.bukkit.Bukkit.getPluginManager().callEvent(ev);
        if (ev.getRegistered() instanceof IEntityTargeter t) return new SkillTargeter(mlc, t);
        MythicLogger.error("Unknown targeter ''@{0}''", token);
        return null;
    }

    /** The audience of "name{options}", answered by the plug-ins. */
    public SkillAudience getAudience(String token) {
        MythicLineConfig mlc = new MythicLineConfigImpl(token);
        MythicAudienceLoadEvent ev = new MythicAudienceLoadEvent(mlc.getKey(), mlc);
        org.bukkit.Bukkit.getPluginManager().callEvent(ev);
        if (ev.getRegistered() == null) MythicLogger.error("Unknown audience ''{0}''", token);
        return ev.getRegistered();
    }

    /** A mechanic that runs the given lines as one skill. */
    public MetaSkillMechanic getWrappedSkill(File file, List<String> lines) {
        if (lines == null || lines.isEmpty()) return null;
        MetaSkill skill = new MetaSkill(this, null, file, "wrapped-" + UUID.randomUUID(), null, lines);
        return new MetaSkillMechanic(this, "skill{}", new MythicLineConfigImpl("skill{}"), skill);
    }

    /** The caster of an entity: a player's data, else a plain caster. */
    public SkillCaster getCaster(AbstractEntity entity) {
        if (entity == null) return null;
        if (entity.isPlayer()) return plugin.getPlayerManager().getProfile(entity.asPlayer().getPlayer());
        return () -> entity;
    }
}
