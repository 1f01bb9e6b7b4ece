/*
 * Declares an empty public class with no state or behavior.
 */
package io.lumine.mythicrpg.archetypes.talents;

public class TalentButton {
}
