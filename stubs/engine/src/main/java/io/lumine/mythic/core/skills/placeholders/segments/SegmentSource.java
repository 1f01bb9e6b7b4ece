// Stand-in for the skill engine's source of a placeholder argument: parts matched by '*' or parts after the name.
package io.lumine.mythic.core.skills.placeholders.segments;

public enum SegmentSource { WILDCARD_ARGS, EXTRA_ARGS }
