// Stand-in for the skill engine's common mechanic options (target rules, thread rule).
package io.lumine.mythic.api.skills;

public interface ISkillMechanic {
    default boolean getTargetsSpectators() { return false; }
    default boolean getTargetsCreatives() { return true; }
    default ThreadSafetyLevel getThreadSafetyLevel() { return ThreadSafetyLevel.SYNC_ONLY; }
}
