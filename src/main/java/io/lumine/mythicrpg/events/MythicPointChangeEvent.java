package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when earned points or spent points change
 * <p>Cancel this event to prevent the change entirely
 */
public class MythicPointChangeEvent extends MythicCancellableProfileEvent {
	
	private static final HandlerList handlers = new HandlerList();
	
	/**
	 * Type of point change
	 */
	public enum ChangeCause {
		/** Points added */
		ADD,
		/** Points set */
		SET,
		/** Points removed */
		REMOVE,
		/** Points spent */
		SPEND
	}
	
	/**
	 * Every field is final. A listener can cancel the change but cannot alter the point values.
	 * The key is kept alongside the PointType object.
	 */
	private final PointType pointType;
	private final String pointTypeKey;
	/**
	 * Earned and spent points are tracked separately. A change may move either one or both, and an
	 * untouched pair reports a delta of 0.
	 */
	private final int oldEarnedPoints;
	private final int newEarnedPoints;
	private final int oldSpentPoints;
	private final int newSpentPoints;
	private final ChangeCause cause;

	public MythicPointChangeEvent(Player player, Profile profile, PointType pointType, String pointTypeKey,
			int oldEarnedPoints, int newEarnedPoints, int oldSpentPoints, int newSpentPoints, ChangeCause cause) {
		super(player, profile);
		this.pointType = pointType;
		this.pointTypeKey = pointTypeKey;
		this.oldEarnedPoints = oldEarnedPoints;
		this.newEarnedPoints = newEarnedPoints;
		this.oldSpentPoints = oldSpentPoints;
		this.newSpentPoints = newSpentPoints;
		this.cause = cause;
	}

	/**
	 * Gets the amount of earned points change
	 * @return The change in earned points
	 */
	public int getEarnedPointsChanged() {
		// The delta is signed. For example, old 5 and new 3 give -2. A SPEND or REMOVE cause may
		// therefore show negative or zero here.
		return newEarnedPoints - oldEarnedPoints;
	}
	
	/**
	 * Gets the amount of spent points change
	 * @return The change in spent points
	 */
	public int getSpentPointsChanged() {
		return newSpentPoints - oldSpentPoints;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}

	/**
	 * The point type whose points are changing
	 */
	public PointType getPointType() {
		return pointType;
	}
	
	/**
	 * The point type key
	 */
	public String getPointTypeKey() {
		return pointTypeKey;
	}
	
	/**
	 * The old earned points value
	 */
	public int getOldEarnedPoints() {
		return oldEarnedPoints;
	}
	
	/**
	 * The new earned points value that will be set
	 */
	public int getNewEarnedPoints() {
		return newEarnedPoints;
	}
	
	/**
	 * The old spent points value
	 */
	public int getOldSpentPoints() {
		return oldSpentPoints;
	}
	
	/**
	 * The new spent points value that will be set
	 */
	public int getNewSpentPoints() {
		return newSpentPoints;
	}
	
	/**
	 * The cause of this point change
	 */
	public ChangeCause getCause() {
		return cause;
	}
}
