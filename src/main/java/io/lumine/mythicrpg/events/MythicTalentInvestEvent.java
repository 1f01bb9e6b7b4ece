/*
 * Bukkit event raised for a player and profile when points are put into a talent. It holds the
 * talent, the point totals before and after, and the point cost. Each value is set once by the
 * constructor and only read through getters.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicTalentInvestEvent extends MythicCancellableProfileEvent {
    /**
     * Shared by every instance, and Bukkit reaches it through the static getHandlerList.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Talent talent;
    private final int previousPoints;
    private final int newPoints;
    private final int pointCost;

    public MythicTalentInvestEvent(Player who, Profile profile, Talent talent, int previousPoints, int newPoints, int pointCost) {
        super(who, profile);
        this.talent = talent;
        this.previousPoints = previousPoints;
        this.newPoints = newPoints;
        this.pointCost = pointCost;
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

    public int getPointCost() {
        return this.pointCost;
    }
}
