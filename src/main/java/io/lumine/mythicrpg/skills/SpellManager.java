/*
 * Collects MythicMobs skills whose config sets Spell to true into an exact-name map and a
 * normalized-name map, and groups the global ones by trigger, with timer spells in their own list.
 * It also parses the GlobalSkills lines into trigger-keyed mechanics and timer mechanics. The
 * constructor builds the reagent, sign and tome managers and the component registry before calling
 * load. load loads reagents, subscribes so that every MythicReloadedEvent reruns loadSkills, then
 * loads skills once. loadSkills always starts with resetSkills, so the maps and collections
 * returned by the getters are emptied and refilled in place on each reload.
 */
package io.lumine.mythicrpg.skills;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.CustomComponentRegistry;
import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.skills.learning.signs.SignManager;
import io.lumine.mythicrpg.skills.learning.tomes.TomeManager;
import io.lumine.mythicrpg.skills.reagents.ReagentManager;
import io.lumine.mythicrpg.social.SocialConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpellManager extends ReloadableModule<MythicRPG> implements PropertyHolder {
	
	/**
	 * Read in loadSkills through GLOBAL_MECHANICS.get(this), with this manager as the property
	 * holder.
	 */
	private static final StringListProp GLOBAL_MECHANICS = Property.StringList(Scope.SPELLS, "GlobalSkills");
	
	private final MythicBukkit mythicMobs;
	private final String propertyNode = "Configuration";
	private final ReagentManager reagentManager;
	private final SignManager signManager;
	private final TomeManager tomeManager;
	private CustomComponentRegistry componentRegistry;
	
	/**
	 * Both maps hold the same Spell objects; the second is keyed by SpellLookup.normalizeSkillName
	 * so getSkill can fall back to a case- and whitespace-insensitive match.
	 */
	private Map<String, Spell> skillList = Maps.newConcurrentMap();
	private Map<String, Spell> skillListCaseInsensitive = Maps.newConcurrentMap();
	/**
	 * Global spells keyed by trigger; TIMER spells are kept only in globalTimerSpells, never here.
	 */
	private Map<SkillTrigger, Collection<Spell>> globalSpells = Maps.newConcurrentMap();
	private Map<SkillTrigger, Collection<SkillMechanic>> globalMechanics = Maps.newConcurrentMap();
	private Collection<Spell> globalTimerSpells = Lists.newArrayList();
	/**
	 * Each timer mechanic carries its own interval, taken from its ~onTimer value.
	 */
	private Collection<SkillMechanic> globalTimerMechanics = Lists.newLinkedList();

	public SpellManager(MythicRPG plugin) {
		super(plugin, false);
		
		this.mythicMobs = MythicBukkit.inst();
		
		this.reagentManager = new ReagentManager(plugin, this);
		this.signManager = new SignManager(plugin, this);
		this.tomeManager = new TomeManager(plugin, this);
		
        // Packages handed to CustomComponentRegistry for custom drops, mechanics, conditions and
        // targeters.
        List<String> componentPackages = Lists.newArrayList();
        componentPackages.add("io.lumine.mythicrpg.skills.drops");
        componentPackages.add("io.lumine.mythicrpg.skills.mechanics");
        componentPackages.add("io.lumine.mythicrpg.skills.conditions");
        componentPackages.add("io.lumine.mythicrpg.skills.targeters");
        componentPackages.add("io.lumine.mythicrpg.waypoints.conditions");
        componentPackages.add("io.lumine.mythicrpg.waypoints.mechanics");

        // Party/friend mechanics, conditions, and targeters are only scanned when their modes
        // are enabled.
        boolean socialParty = SocialConfiguration.isSocialPartyEnabled();
        boolean socialFriends = SocialConfiguration.isSocialFriendsEnabled();
        // With friends enabled but party disabled, only the social conditions and targeters are
        // added, not the social mechanics.
        if (socialParty) {
            componentPackages.add("io.lumine.mythicrpg.social.mechanics");
        }
        if (socialParty || socialFriends) {
            componentPackages.add("io.lumine.mythicrpg.social.conditions");
            componentPackages.add("io.lumine.mythicrpg.social.targeters");
        }

        this.componentRegistry = new CustomComponentRegistry(plugin, componentPackages);
		
		this.load(plugin);
	}
	
	@Override
	public void load(MythicRPG plugin) {
		this.reagentManager.load(plugin);
		
		// The subscription is bound to this module, and each MythicMobs reload rebuilds all spell
		// and global collections from the reloaded skills.
		Events.subscribe(MythicReloadedEvent.class).handler((e) -> {
			this.loadSkills();
		}).bindWith(this);
		
		this.loadSkills();
	}
	
	/**
	 * Clears only the two lookup maps and the reagents; the global spell and mechanic collections
	 * stay filled until the next resetSkills.
	 */
	public void unload() {
		this.skillList.clear();
		this.skillListCaseInsensitive.clear();
		this.reagentManager.unload();
	}
	
	public void loadSkills() {
		// Clearing first keeps a reload from retaining spells removed from config or from adding
		// global entries twice.
		resetSkills();
		
		for (Skill skill : this.getPlugin().getMythic().getSkillManager().getSkills()) {
			// A skill with no Spell key counts as false and is skipped.
			if (skill != null && skill.getConfig() != null && skill.getConfig().getBoolean("Spell", false)) {
				Spell cskill = new Spell(this, (MetaSkill) skill);
				if (skill != null) {
					// The last skill with a given name wins. In the normalized map, names that
					// differ only in case or outer spaces collide: "Fireball" and "FIREBALL" both
					// land on "fireball".
					skillList.put(cskill.getInternalName(), cskill);
					skillListCaseInsensitive.put(SpellLookup.normalizeSkillName(cskill.getInternalName()), cskill);
					
					if (cskill.isGlobal()) {
						Log.info("Register global spell {0} for {1}", cskill.getInternalName(), cskill.getTrigger());
						
						// The continue keeps a timer spell out of the per-trigger map.
						if (cskill.getTrigger() == SkillTriggers.TIMER) {
							this.globalTimerSpells.add(cskill);
							continue;
						}
						
						this.globalSpells.computeIfAbsent(cskill.getTrigger(), (trigger) -> Lists.newArrayList()).add(cskill);
					}
				}
			}
		}
		
		// Counts every spell, global or not.
		Log.info("Loaded " + getSkillList().size() + " player-castable spells.");

		List<String> skills = GLOBAL_MECHANICS.get(this);
		for (String s : skills) {
			 MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Loading mechanic line: {0}", s);
			 // The ~onTimer and ~onSignal checks below run on this unparsed text, not on the raw
			 // config line.
			 s = MythicLineConfigImpl.unparseBlock(s);
			 
			 SkillMechanic ms = this.getPlugin().getMythic().getSkillManager().getMechanic(s);
			 
			 // Stays 1 unless the ~onTimer branch parses a number.
			 int interval = 1;
			 
			 if (ms != null) {
				 // Example: a line ending in "~onTimer:20" gives group "20", so the interval is 20
				 // and the mechanic goes to globalTimerMechanics instead of globalMechanics. With
				 // no digits after the colon, find fails and group throws, so the line is skipped;
				 // a number too large for an int is skipped the same way.
				 if (s.contains("~onTimer")) {
						Pattern Rpattern = Pattern.compile("~onTimer:([0-9]+)");
						Matcher Rmatcher = Rpattern.matcher(s);
						Rmatcher.find();
						try {
							interval = Integer.parseInt(Rmatcher.group(1));
							
						} catch(Exception e) {
							
							continue;
							
						}
						ms.setTimerInterval(interval);
						globalTimerMechanics.add(ms);
						Log.info("Register global timer mechanic {0} for {1}", ms.getConfigLine(), ms.getTrigger());
						
					} else if (s.contains("~onSignal:")) {
						// The * lets an empty name match, so "~onSignal:" with nothing after it is
						// still accepted. The matched name is discarded.
						Pattern Rpattern = Pattern.compile("~onSignal:([a-zA-Z0-9_-]*)");
						Matcher Rmatcher = Rpattern.matcher(s);
						Rmatcher.find();
						try {
							Rmatcher.group(1);
							
						} catch(Exception e) {
							continue;
							
						}
						
						// Filed under SIGNAL regardless of the mechanic's own trigger, and without
						// a log line.
						this.saveSkill(SkillTriggers.SIGNAL, ms);
						continue;
						
					}
					else {
						// Lines with neither marker, including "~onSignal" without a colon, are
						// filed under the mechanic's own trigger.
						this.saveSkill(ms.getTrigger(), ms);
						Log.info("Register global mechanic {0} for {1}", ms.getConfigLine(), ms.getTrigger());
					}	
				
			 }
			 
		}
		
		// globalMechanics.size() counts trigger keys, not mechanics. Three mechanics on one
		// trigger plus two timer mechanics logs 3.
		Log.info("Loaded " + (this.globalMechanics.size() + this.globalTimerMechanics.size()) + " global mechanics.");
		
	}
	
	/**
	 * Creates the trigger's list on first use; later mechanics append, so each list keeps config
	 * order.
	 */
	private void saveSkill(SkillTrigger trigger, SkillMechanic skill) {
		if(!globalMechanics.containsKey(trigger)) {
			globalMechanics.put(trigger, new LinkedList<SkillMechanic>());
		}
		
		globalMechanics.get(trigger).add(skill);
	}

	public Optional<Spell> getSkill(String skillName) {
		return SpellLookup.findSkill(skillList, skillListCaseInsensitive, skillName);
	}
	
	public void resetSkills() {
		skillList.clear();
		skillListCaseInsensitive.clear();
		globalSpells.clear();
		globalTimerSpells.clear();
		globalMechanics.clear();
		globalTimerMechanics.clear();
	}

	public Collection<SkillMechanic> getGlobalMechanics(SkillTrigger cause){
		// Unknown triggers get the shared immutable empty list, so callers must not add to the
		// result.
		return globalMechanics.getOrDefault(cause, Collections.<SkillMechanic>emptyList());
	}
	
	public Collection<Spell> getGlobalSpells(SkillTrigger cause){
		return globalSpells.getOrDefault(cause, Collections.<Spell>emptyList());
	}

	/**
	 * Returns the live collection, which resetSkills empties on each reload.
	 */
	public Collection<SkillMechanic> getGlobalTimerMechanics(){
		return globalTimerMechanics;
	}
	
	public Collection<Spell> getGlobalTimerSpells(){
		return globalTimerSpells;
	}

	public MythicBukkit getMythicMobs() {
		return mythicMobs;
	}

	@Override
	public String getPropertyNode() {
		return propertyNode;
	}

	public ReagentManager getReagentManager() {
		return reagentManager;
	}
	
	public SignManager getSignManager() {
		return signManager;
	}
	
	public TomeManager getTomeManager() {
		return tomeManager;
	}
	
	public CustomComponentRegistry getComponentRegistry() {
		return componentRegistry;
	}

	/**
	 * Live map, cleared and refilled by loadSkills rather than replaced.
	 */
	public Map<String, Spell> getSkillList() {
		return skillList;
	}
	
	public Map<String, Spell> getSkillListCaseInsensitive() {
		return skillListCaseInsensitive;
	}

	public Map<SkillTrigger, Collection<Spell>> getGlobalSpells() {
		return globalSpells;
	}

	public Map<SkillTrigger, Collection<SkillMechanic>> getGlobalMechanics() {
		return globalMechanics;
	}
	
}
