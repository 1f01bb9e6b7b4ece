/*
 * Bukkit event raised for a player and profile when a spell is learned. It carries the spell, its
 * new and previous levels, the source with its extra string data, and whether the spell is new to
 * the profile. Every value is set once in the constructor and only read afterwards, while the
 * player and profile go to the parent event class.
 */
package io.lumine.mythicrpg.events;

import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellSource;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class MythicSpellLearnEvent extends MythicCancellableProfileEvent {
    /**
     * Bukkit finds listeners through the static getHandlerList, so both accessors return this one
     * list, shared by every instance.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Spell spell;
    private final int level;
    private final SpellSource source;
    private final String sourceData;
    private final int previousLevel;
    private final boolean newSpell;

    public MythicSpellLearnEvent(Player who, Profile profile, Spell spell, int level, SpellSource source, String sourceData, int previousLevel, boolean newSpell) {
        super(who, profile);
        this.spell = spell;
        this.level = level;
        this.source = source;
        this.sourceData = sourceData;
        this.previousLevel = previousLevel;
        this.newSpell = newSpell;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public Spell getSpell() {
        return this.spell;
    }

    public int getLevel() {
        return this.level;
    }

    public SpellSource getSource() {
        return this.source;
    }

    public String getSourceData() {
        return this.sourceData;
    }

    public int getPreviousLevel() {
        return this.previousLevel;
    }

    public boolean isNewSpell() {
        return this.newSpell;
    }
}
