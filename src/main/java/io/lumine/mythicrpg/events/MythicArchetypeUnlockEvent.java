/*
 * Carries the unlocking of an archetype in a group for a player's profile, along with its
 * per-profile data and where the unlock came from: an ArchetypeSource plus a sourceData string.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.ArchetypeSource;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicArchetypeUnlockEvent extends MythicCancellableProfileEvent {
	
	/**
	 * Static per class, so getHandlerList and getHandlers hand Bukkit the same list.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	private final ArchetypeGroup group;
	private final Archetype archetype;
	private final ProfileArchetypeData archetypeData;
	private final ArchetypeSource source;
	/**
	 * Stored as given, holding whatever text the firing code supplies; nothing here parses or
	 * checks it.
	 */
	private final String sourceData;

	public MythicArchetypeUnlockEvent(Player player, Profile profile, ArchetypeGroup group, Archetype archetype,
			ProfileArchetypeData archetypeData, ArchetypeSource source, String sourceData) {
		super(player, profile);
		this.group = group;
		this.archetype = archetype;
		this.archetypeData = archetypeData;
		this.source = source;
		this.sourceData = sourceData;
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
	
	public ArchetypeSource getSource() {
		return source;
	}
	
	public String getSourceData() {
		return sourceData;
	}
}
