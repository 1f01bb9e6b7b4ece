/*
 * Announces that a Profile inside a player's ProfileWrapper has loaded, carrying the player, the
 * wrapper and the profile. It extends Bukkit's Event directly rather than the profile event base.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class MythicRPGProfileLoadedEvent extends Event {
	
	private final Player player;
	private final ProfileWrapper profileWrapper;
	private final Profile profile;

	public MythicRPGProfileLoadedEvent(Player player, ProfileWrapper profileWrapper, Profile profile) {
		// Passing false marks the event synchronous, so Bukkit expects it to be fired from the
		// main server thread.
		super(false);
		this.player = player;
		this.profileWrapper = profileWrapper;
		this.profile = profile;
	}

	// Cancel

	private boolean canceled = false;

	/**
	 * This is only a stored flag; the class does not implement Bukkit's Cancellable, so the value
	 * matters only where the firing code reads isCancelled.
	 */
	public void setCancelled(boolean bool) {
		this.canceled = bool;
	}

	public boolean isCancelled() {
		return this.canceled;
	}

	// Handlers

	private static final HandlerList handlers = new HandlerList();
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
	
	public Player getPlayer() {
		return this.player;
	}
	
	public ProfileWrapper getProfileWrapper() {
		return this.profileWrapper;
	}
	
	public Profile getProfile() {
		return this.profile;
	}
}
