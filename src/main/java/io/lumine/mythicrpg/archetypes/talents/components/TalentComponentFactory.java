/*
 * Builds a talent component from config; the implementations shown return null when nothing is
 * configured.
 */
package io.lumine.mythicrpg.archetypes.talents.components;

public interface TalentComponentFactory
{
    TalentComponent create();
}
