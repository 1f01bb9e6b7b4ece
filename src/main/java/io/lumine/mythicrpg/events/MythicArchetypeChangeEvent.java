/*
 * Describes a player's profile switching from one archetype to another inside an archetype group,
 * with the group and both archetypes fixed at construction.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicArchetypeChangeEvent extends MythicCancellableProfileEvent {
	
	/**
	 * One list per event class: Bukkit reaches it through the static getHandlerList, and
	 * getHandlers returns the same list, so registration and dispatch agree.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	private final ArchetypeGroup group;
	private final Archetype previousArchetype;
	private final Archetype newArchetype;

	/**
	 * Stores the values as given, without null checks.
	 */
	public MythicArchetypeChangeEvent(Player player, Profile profile, ArchetypeGroup group, Archetype previousArchetype,
			Archetype newArchetype) {
		super(player, profile);
		this.group = group;
		this.previousArchetype = previousArchetype;
		this.newArchetype = newArchetype;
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

	public Archetype getPreviousArchetype() {
		return previousArchetype;
	}

	public Archetype getNewArchetype() {
		return newArchetype;
	}
}
