// Stand-in for the skill engine's skill-text helper.
package io.lumine.mythic.core.skills;

public final class SkillString {
    private SkillString() {}

    /** Prepares text for a quoted option value; this line parser keeps quoted text whole, so it stays as is. */
    public static String unparseMessageSpecialChars(String s) { return s; }
}
