// Stand-in for the game server's experience orb.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb extends Entity {
    private int experience;
    /**
     * Typed UNKNOWN here; the server gives orbs their own experience-orb type.
     */
    public ExperienceOrb(Location location, int experience) { super(EntityType.UNKNOWN, location); this.experience = experience; }
    public int getExperience() { return experience; }
    public void setExperience(int xp) { experience = xp; }
}
