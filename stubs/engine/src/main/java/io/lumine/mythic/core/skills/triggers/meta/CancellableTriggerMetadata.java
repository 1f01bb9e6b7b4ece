// Stand-in for the skill engine's helper telling whether a trigger run was cancelled by a mechanic.
package io.lumine.mythic.core.skills.triggers.meta;

import io.lumine.mythic.api.skills.SkillMetadata;

public final class CancellableTriggerMetadata {
    private CancellableTriggerMetadata() {}
    public static boolean resolveCancelled(SkillMetadata data) { return data != null && data.isCancelled(); }
}
