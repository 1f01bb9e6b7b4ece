/*
 * Reports that a player's profile drops an archetype from a group, carrying the group, the
 * archetype and its per-profile data. Unlike the change, level-up and unlock events, it extends
 * MythicProfileEvent rather than the cancellable variant.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicArchetypeForgetEvent extends MythicProfileEvent {
	
	/**
	 * Static per class, so getHandlerList and getHandlers hand Bukkit the same list.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	private final ArchetypeGroup group;
	private final Archetype archetype;
	private final ProfileArchetypeData archetypeData;

	/**
	 * All three values are stored as given, with no null checks.
	 */
	public MythicArchetypeForgetEvent(Player player, Profile profile, ArchetypeGroup group, Archetype archetype,
			ProfileArchetypeData archetypeData) {
		super(player, profile);
		this.group = group;
		this.archetype = archetype;
		this.archetypeData = archetypeData;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}

	public ArchetypeGroup getGroup() {
		return group;
	}

	public Archetype getArchetype() {
		return archetype;
	}

	public ProfileArchetypeData getArchetypeData() {
		return archetypeData;
	}
}
