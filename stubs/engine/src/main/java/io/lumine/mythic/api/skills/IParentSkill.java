// Stand-in for the skill engine's parent of running mechanics (can be cancelled).
package io.lumine.mythic.api.skills;

public interface IParentSkill {
    void setCancelled();
    boolean getCancelled();
}
