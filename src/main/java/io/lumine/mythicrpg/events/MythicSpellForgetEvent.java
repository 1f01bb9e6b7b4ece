/*
 * Describes a spell leaving a player's profile through one SpellSource or through all of them,
 * with the spell, its name, the source and sourceData, and the level before forgetting. It extends
 * the cancellable profile event, and every field is fixed at construction.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellSource;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicSpellForgetEvent extends MythicCancellableProfileEvent {

	/**
	 * Static per class, so getHandlerList and getHandlers hand Bukkit the same list.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final Spell spell;
	/**
	 * Stored beside spell; the name is passed in separately and is not read from the Spell object.
	 */
	private final String spellName;
	private final SpellSource source;
	private final String sourceData;
	private final int previousLevel;
	/**
	 * The two flags are independent inputs from the caller; the class does not check their
	 * combination, so listeners should read both.
	 */
	private final boolean forgettingAllSources;
	private final boolean spellWillBeForgotten;

	public MythicSpellForgetEvent(Player player, Profile profile, Spell spell, String spellName,
			SpellSource source, String sourceData, int previousLevel, boolean forgettingAllSources,
			boolean spellWillBeForgotten) {
		super(player, profile);
		this.spell = spell;
		this.spellName = spellName;
		this.source = source;
		this.sourceData = sourceData;
		this.previousLevel = previousLevel;
		this.forgettingAllSources = forgettingAllSources;
		this.spellWillBeForgotten = spellWillBeForgotten;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public Spell getSpell() {
		return spell;
	}
	
	public String getSpellName() {
		return spellName;
	}
	
	public SpellSource getSource() {
		return source;
	}
	
	public String getSourceData() {
		return sourceData;
	}
	
	public int getPreviousLevel() {
		return previousLevel;
	}
	
	/**
	 * Returns true if all sources are being forgotten, false if only one source.
	 */
	public boolean isForgettingAllSources() {
		return forgettingAllSources;
	}
	
	/**
	 * Returns true if the spell will be fully forgotten after this event.
	 */
	public boolean isSpellWillBeForgotten() {
		return spellWillBeForgotten;
	}
}
