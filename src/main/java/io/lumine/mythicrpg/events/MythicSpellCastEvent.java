/*
 * Carries one cast of a spell by a player's profile: the learned skill entry, the Spell, the level
 * it is cast at, and the SkillMetadata of the cast. It extends the cancellable profile event.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.skills.Spell;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicSpellCastEvent extends MythicCancellableProfileEvent {

	/**
	 * Static per class, so getHandlerList and getHandlers hand Bukkit the same list.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final LearnedSkill learnedSkill;
	private final Spell spell;
	/**
	 * Passed in separately from learnedSkill; the class does not derive it from that entry.
	 */
	private final int level;
	private final SkillMetadata metadata;

	public MythicSpellCastEvent(Player player, Profile profile, LearnedSkill learnedSkill, Spell spell, int level, SkillMetadata metadata) {
		super(player, profile);
		this.learnedSkill = learnedSkill;
		this.spell = spell;
		this.level = level;
		this.metadata = metadata;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public LearnedSkill getLearnedSkill() {
		return learnedSkill;
	}
	
	public Spell getSpell() {
		return spell;
	}
	
	public int getLevel() {
		return level;
	}
	
	public SkillMetadata getMetadata() {
		return metadata;
	}
}
