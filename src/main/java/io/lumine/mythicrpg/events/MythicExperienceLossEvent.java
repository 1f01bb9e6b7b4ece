package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when an archetype is about to lose experience.
 * <p>Cancel this event to prevent experience loss.
 * Use {@link #setAmountLost(double)} to increase/decrease the amount lost.
 */
public class MythicExperienceLossEvent extends MythicCancellableProfileEvent {
    
    private static final HandlerList handlers = new HandlerList();
    
    private final Archetype archetype;
    private final ProfileArchetypeData archetypeData;
    private final double previousExperience;
    private final int previousLevel;
    /**
     * The only mutable field. Listeners adjust the loss here.
     */
    private double amountLost;

    public MythicExperienceLossEvent(Player player, Profile profile, Archetype archetype,
            ProfileArchetypeData archetypeData, double amountLost) {
        super(player, profile);
        this.archetype = archetype;
        this.archetypeData = archetypeData;
        // These are snapshots taken at construction, so archetypeData must be non-null. They stay
        // fixed while listeners change amountLost.
        this.previousExperience = archetypeData.getExperience();
        this.previousLevel = archetypeData.getLevel();
        this.amountLost = amountLost;
    }

    /**
     * Gets the amount of experience that will be lost.
     *
     * @return The amount of experience to be lost
     */
    public double getAmountLost() {
        return amountLost;
    }

    /**
     * Sets the amount of experience to be lost.
     * <p>Using a negative value will effectively reverse the experience loss (give experience).
     *
     * @param amountLost The new amount of experience to lose
     */
    public void setAmountLost(double amountLost) {
        this.amountLost = amountLost;
    }

    /**
     * Gets the new experience value after this event modifies the loss, never below zero.
     *
     * @return The total experience after loss
     */
    public double getNewExperience() {
        // The result is clamped at zero. With previous 30 and amountLost 50, it gives 0. A
        // negative amountLost of -20 on 30 gives 50.
        return Math.max(0, previousExperience - amountLost);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
    
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Archetype getArchetype() {
        return archetype;
    }

    public ProfileArchetypeData getArchetypeData() {
        return archetypeData;
    }

    public double getPreviousExperience() {
        return previousExperience;
    }

    public int getPreviousLevel() {
        return previousLevel;
    }
}
