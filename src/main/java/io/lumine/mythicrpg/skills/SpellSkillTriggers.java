/*
 * Declares the plugin's custom skill triggers, each with a primary name followed by aliases, such
 * as LEVELUP or EXPERIENCELOST/XPLOST. register() registers each constant declared here. A newly
 * added constant therefore also needs its own register call in that method.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythic.api.skills.SkillTrigger;

public class SpellSkillTriggers {
	
	// Register new triggers here
	public static final SkillTrigger CLASS_GAIN = SkillTrigger.create("CLASSGAIN", "GAINCLASS");
	public static final SkillTrigger CLASS_LOSS = SkillTrigger.create("CLASSLOSS", "LOSECLASS");
	
	public static final SkillTrigger LEVEL_UP = SkillTrigger.create("LEVELUP");
	
	public static final SkillTrigger QUICKCAST_OPEN = SkillTrigger.create("QUICKCASTOPEN", "QUICKCASTACTIVATE");
	public static final SkillTrigger QUICKCAST_CLOSE = SkillTrigger.create("QUICKCASTCLOSE", "QUICKCASTEND");
	
	public static final SkillTrigger SPELL_LEARN = SkillTrigger.create("LEARNSPELL", "SPELLLEARN");
	
	public static final SkillTrigger TALENT_INVEST = SkillTrigger.create("TALENTINVEST", "INVESTTALENT");
	/**
	 * The only trigger here with three names.
	 */
	public static final SkillTrigger TALENT_DIVEST = SkillTrigger.create("TALENTDIVEST", "DIVESTTALENT", "UNTALENT");
	
	/**
	 * Fired by SpellCooldownWatcher when a spell leaves cooldown, with the "spell-name" variable
	 * set to the spell id.
	 */
	public static final SkillTrigger SPELL_COOLDOWN_END = SkillTrigger.create("SPELLCOOLDOWNEND", "COOLDOWNEND");
	
	public static final SkillTrigger SPELL_CAST_START = SkillTrigger.create("SPELLCASTSTART", "CASTSTART");
	public static final SkillTrigger SPELL_CAST_COMPLETE = SkillTrigger.create("SPELLCASTCOMPLETE", "CASTCOMPLETE");
	public static final SkillTrigger SPELL_CAST_CANCEL = SkillTrigger.create("SPELLCASTCANCEL", "CASTCANCEL");
	public static final SkillTrigger SPELL_CAST_INTERRUPT = SkillTrigger.create("SPELLCASTINTERRUPT", "CASTINTERRUPT");
	public static final SkillTrigger SPELL_CAST_PUSHBACK = SkillTrigger.create("SPELLCASTPUSHBACK", "CASTPUSHBACK");
	
	public static final SkillTrigger POINT_EARN = SkillTrigger.create("POINTEARN", "EARNPOINT");
	public static final SkillTrigger POINT_SPEND = SkillTrigger.create("POINTSPEND", "SPENDPOINT");
	
	public static final SkillTrigger RESPAWN_AT_GRAVEYARD = SkillTrigger.create("RESPAWNATGRAVEYARD", "GRAVEYARDRESPAWN");
	public static final SkillTrigger DEATH_DROPS_FILTERED = SkillTrigger.create("DEATHDROPSFILTERED", "DROPSFILTERED");
	public static final SkillTrigger EXPERIENCE_LOST = SkillTrigger.create("EXPERIENCELOST", "XPLOST");
	
	/**
	 * Registers the triggers in declaration order, one call per constant.
	 */
	public static void register() {
		CLASS_GAIN.register();
		CLASS_LOSS.register();
		
		LEVEL_UP.register();
		
		QUICKCAST_OPEN.register();
		QUICKCAST_CLOSE.register();
		
		SPELL_LEARN.register();
		
		TALENT_INVEST.register();
		TALENT_DIVEST.register();
		
		SPELL_COOLDOWN_END.register();
		
		SPELL_CAST_START.register();
		SPELL_CAST_COMPLETE.register();
		SPELL_CAST_CANCEL.register();
		SPELL_CAST_INTERRUPT.register();
		SPELL_CAST_PUSHBACK.register();
		
		POINT_EARN.register();
		POINT_SPEND.register();
		
		RESPAWN_AT_GRAVEYARD.register();
		DEATH_DROPS_FILTERED.register();
		EXPERIENCE_LOST.register();
		
	}

}
