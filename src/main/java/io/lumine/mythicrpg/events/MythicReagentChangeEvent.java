package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.reagents.SkillResource;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when a reagent amount changes
 * <p>Cancel this event to prevent the change entirely
 * Use {@link #setNewAmount(double)} to change the new amount
 */
public class MythicReagentChangeEvent extends MythicCancellableProfileEvent {
	
	private static final HandlerList handlers = new HandlerList();
	
	/**
	 * Type of reagent change
	 */
	public enum ChangeCause {
		/** Reagent set to a value */
		SET,
		/** Reagent modified by an amount */
		MODIFY
	}
	
	private final SkillResource resource;
	private final double oldAmount;
	/**
	 * The only mutable value. Listeners replace the target amount here, while oldAmount and cause
	 * stay fixed.
	 */
	private double newAmount;
	private final ChangeCause cause;

	public MythicReagentChangeEvent(Player player, Profile profile, SkillResource resource,
			double oldAmount, double newAmount, ChangeCause cause) {
		super(player, profile);
		this.resource = resource;
		this.oldAmount = oldAmount;
		this.newAmount = newAmount;
		this.cause = cause;
	}

	/**
	 * Gets the new amount that will be set
	 * @return The new reagent amount
	 */
	public double getNewAmount() {
		return newAmount;
	}

	/**
	 * Sets the new amount for this reagent
	 * <p>Modify this value to change the new amount
	 * @param newAmount The new reagent amount
	 */
	public void setNewAmount(double newAmount) {
		this.newAmount = newAmount;
	}
	
	/**
	 * Gets the amount that changed
	 * @return The change in amount
	 */
	public double getAmountChanged() {
		// This is recomputed from the current newAmount, so it reflects listener edits. For
		// example, old 10 with newAmount set to 4 gives -6.
		return newAmount - oldAmount;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}

	/**
	 * The reagent whose amount is changing
	 */
	public SkillResource getResource() {
		return resource;
	}
	
	/**
	 * The old amount value
	 */
	public double getOldAmount() {
		return oldAmount;
	}
	
	/**
	 * The cause of this reagent change
	 */
	public ChangeCause getCause() {
		return cause;
	}
}
