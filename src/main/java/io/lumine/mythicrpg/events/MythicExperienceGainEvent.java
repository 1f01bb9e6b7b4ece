package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Fired when an archetype is about to gain experience.
 * <p>Cancel this event to block experience gain entirely.
 * Use {@link #setAmount(double)} to increase/decrease the amount gained.
 */
public class MythicExperienceGainEvent extends MythicCancellableProfileEvent {
    
    private static final HandlerList handlers = new HandlerList();
    
    private final ExperienceSourceGroup sourceGroup;
    private final Archetype archetype;
    private final ProfileArchetypeData archetypeData;
    private final double previousExperience;
    private final int previousLevel;
    /**
     * The only mutable field. Listeners adjust the gain here; everything else is fixed.
     */
    private double amount;

    public MythicExperienceGainEvent(Player player, Profile profile, ExperienceSourceGroup sourceGroup,
            Archetype archetype, ProfileArchetypeData archetypeData, double amount) {
        super(player, profile);
        this.sourceGroup = sourceGroup;
        this.archetype = archetype;
        this.archetypeData = archetypeData;
        // These are snapshots taken at construction, so archetypeData must be non-null. They keep
        // the old values even if the data changes before the event completes.
        this.previousExperience = archetypeData.getExperience();
        this.previousLevel = archetypeData.getLevel();
        this.amount = amount;
    }

    /**
     * Gets the amount of experience that will be gained.
     *
     * @return The amount of experience gained
     */
    public double getAmount() {
        return amount;
    }

    /**
     * Sets the amount of experience to be gained.
     * <p>Using a negative value will effectively reverse the experience gain.
     *
     * @param amount The new amount of experience to gain
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Gets the new experience value after this event modifies the amount.
     *
     * @return The total experience after gain
     */
    public double getNewExperience() {
        // This is not clamped, unlike the loss event. For example, previous 50 with amount set to
        // -80 gives -30.
        return previousExperience + amount;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }
    
    public static HandlerList getHandlerList() {
        return handlers;
    }

    public ExperienceSourceGroup getSourceGroup() {
        return sourceGroup;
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
