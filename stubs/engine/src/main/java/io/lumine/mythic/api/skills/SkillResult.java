// Stand-in for the skill engine's result of one mechanic run.
package io.lumine.mythic.api.skills;

public enum SkillResult { SUCCESS, INVALID_TARGET, INVALID_CONFIG, CONDITION_FAILED, ERROR, MISSING_COMPATIBILITY, INVALID_VERSION }
