package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.ProfileWrapper;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called when a player's profile wrapper is loaded.
 */
public class MythicRPGPlayerLoadedEvent extends Event {
	
	private final Player player;
	private final ProfileWrapper profileWrapper;

	public MythicRPGPlayerLoadedEvent(Player player, ProfileWrapper profileWrapper) {
		// false marks the event as synchronous, so Bukkit expects it to be fired from the main
		// thread.
		super(false);
		this.player = player;
		this.profileWrapper = profileWrapper;
	}

	// Cancel

	private boolean canceled = false;

	public void setCancelled(boolean bool) {
		canceled = bool;
	}

	public boolean isCancelled() {
		return canceled;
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

	/**
	 * The player whose profile has loaded.
	 */
	public Player getPlayer() {
		return player;
	}
	
	/**
	 * The profile wrapper that was loaded.
	 */
	public ProfileWrapper getProfileWrapper() {
		return profileWrapper;
	}
}
