// Stand-in for the skill engine's thread rule of a mechanic: SYNC_ONLY runs on the main thread.
package io.lumine.mythic.api.skills;

public enum ThreadSafetyLevel { SYNC_ONLY, EITHER }
