/*
 * Bukkit event raised for a player and profile when points are taken out of a talent. It holds the
 * point totals before and after, the refunded point cost and a clearing flag. All values are fixed
 * by the constructor and exposed read-only, and the player and profile are passed to the parent
 * event class.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicTalentDivestEvent extends MythicCancellableProfileEvent {
    /**
     * Both getHandlers and getHandlerList return this one static list, shared by every instance,
     * as Bukkit's event system expects.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Talent talent;
    private final int previousPoints;
    private final int newPoints;
    private final int refundedPointCost;
    private final boolean clearing;

    public MythicTalentDivestEvent(Player who, Profile profile, Talent talent, int previousPoints, int newPoints, int refundedPointCost, boolean clearing) {
        super(who, profile);
        this.talent = talent;
        this.previousPoints = previousPoints;
        this.newPoints = newPoints;
        this.refundedPointCost = refundedPointCost;
        this.clearing = clearing;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Talent getTalent() {
        return this.talent;
    }

    public int getPreviousPoints() {
        return this.previousPoints;
    }

    public int getNewPoints() {
        return this.newPoints;
    }

    public int getRefundedPointCost() {
        return this.refundedPointCost;
    }

    public boolean isClearing() {
        return this.clearing;
    }
}
