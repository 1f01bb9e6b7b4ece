/*
 * Carries an archetype's level change for a player's profile: the archetype, its per-profile data,
 * and the levels before and after. It extends the cancellable profile event.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicArchetypeLevelUpEvent extends MythicCancellableProfileEvent {
	
	/**
	 * Static per class, so getHandlerList and getHandlers hand Bukkit the same list.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	private final Archetype archetype;
	private final ProfileArchetypeData archetypeData;
	/**
	 * Both levels are plain ints set once, and nothing here requires newLevel to be previousLevel
	 * plus one; for example, 3 and 5 are stored exactly as given.
	 */
	private final int previousLevel;
	private final int newLevel;

	public MythicArchetypeLevelUpEvent(Player player, Profile profile, Archetype archetype,
			ProfileArchetypeData archetypeData, int previousLevel, int newLevel) {
		super(player, profile);
		this.archetype = archetype;
		this.archetypeData = archetypeData;
		this.previousLevel = previousLevel;
		this.newLevel = newLevel;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}

	public Archetype getArchetype() {
		return archetype;
	}

	public ProfileArchetypeData getArchetypeData() {
		return archetypeData;
	}

	public int getPreviousLevel() {
		return previousLevel;
	}

	public int getNewLevel() {
		return newLevel;
	}
}
