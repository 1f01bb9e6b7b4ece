/*
 * Reports that a player's profile used an amount of a SkillResource. It extends
 * MythicProfileEvent, and both values are fixed at construction with no setter.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.reagents.SkillResource;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicReagentUseEvent extends MythicProfileEvent {
	
	/**
	 * Static per class, so getHandlerList and getHandlers hand Bukkit the same list.
	 */
	private static final HandlerList handlers = new HandlerList();
	
	private final SkillResource resource;
	private final double amount;

	public MythicReagentUseEvent(Player player, Profile profile, SkillResource resource, double amount) {
		super(player, profile);
		this.resource = resource;
		this.amount = amount;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}

	public SkillResource getResource() {
		return resource;
	}

	public double getAmount() {
		return amount;
	}
}
