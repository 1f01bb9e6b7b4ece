/*
 * Tracks one spell on a profile together with the sources that grant it, and keeps the spell's
 * level equal to the highest level among those sources. Each mutator (setSources, addSource,
 * removeSource, removeTransientSources) edits the source list and then calls calculateSpellLevel,
 * so level is derived rather than set directly. Sources are identified by type plus data string
 * through SpellSourceData.matches, and addSource merges entries that match, so these mutators
 * never leave two matching entries in the list.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythic.bukkit.utils.storage.players.PlayerStorageAdapter;
import io.lumine.mythicrpg.skills.SpellSource;
import io.lumine.mythicrpg.storage.sql.SqlStorage;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellSourceRecord;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

@Data
public class ProfileSpellData
{
    private String spellId;
    private int    level;

    /**
     * Lombok generates no setter here, so the custom setSources below, which rebuilds the list and
     * recalculates the level, is the way to replace the sources.
     */
    @Setter( AccessLevel.NONE )
    Collection<SpellSourceData> sources;

    /**
     * The level argument is not stored; setSources derives level from the highest source level
     * instead.
     */
    public ProfileSpellData( String spellId, int level, Collection<SpellSourceData> sources )
    {
        this.spellId = spellId;
        setSources(sources);
    }

    public ProfileSpellData( String spellId, int level, SpellSource source, String sourceData )
    {
        // The immutable List.of is acceptable because setSources copies each entry into a fresh
        // ArrayList.
        this(spellId, level, List.of(new SpellSourceData(level, source, sourceData)));
    }

    public ProfileSpellData( SQLProfileSpellRecord record, List<SpellSourceData> sources )
    {
        this(record.getSpellId(), 0, sources);
    }

    /**
     * Routing each entry through addSource merges duplicates, so two entries for the same source
     * and data collapse into one with the larger level; a null collection leaves no sources and
     * level 0.
     */
    public void setSources( Collection<SpellSourceData> sources )
    {
        this.sources = new ArrayList<>();
        if (sources != null) {
            for ( SpellSourceData entry : sources )
                addSource( entry.getSource(), entry.getSourceData(), entry.getLevel() );
        }
        calculateSpellLevel();
    }

    /**
     * Example: if a matching entry already holds level 3, a call with level 2 leaves a single
     * entry at level 3, while a call with level 5 replaces it with level 5.
     */
    public void addSource( SpellSource source, String sourceData, int level )
    {
        for ( SpellSourceData entry : this.sources )
        {
            if (entry.matches(source, sourceData))
                level = Math.max(level, entry.getLevel());
        }
        // Removing before adding keeps the list from ever holding two matching entries.
        this.sources.removeIf( entry -> entry.matches(source, sourceData) );
        this.sources.add(new SpellSourceData(level, source, sourceData));

        calculateSpellLevel();
    }

    public void removeSource( SpellSource source, String sourceData )
    {
        this.sources.removeIf( entry -> entry.matches(source, sourceData) );
        calculateSpellLevel();
    }

    /**
     * Drops every source whose type reports isLearned; when the profile uses SQL storage the
     * matching database row is deleted too, while other adapters only lose the in-memory entry.
     */
    public void removeTransientSources( Profile profile )
    {
        this.sources.removeIf( entry -> {
            if ( entry.source.isLearned() )
            {
                PlayerStorageAdapter adapter = profile.getProfileManager().getAdapter();
                if ( adapter instanceof SqlStorage sqlStorage )
                {
                    sqlStorage.removeSpellSourceFromProfile(profile, spellId, entry.source, entry.sourceData);
                }
                return true;
            }
            return false;
        });
        calculateSpellLevel();
    }

    private void calculateSpellLevel()
    {
        if ( this.sources.isEmpty() ) level = 0;
        else
        {
            // Starting from 0 means sources with negative levels yield level 0, the same result as
            // an empty list.
            int highestLevel = 0;
            for ( ProfileSpellData.SpellSourceData sourceData : this.sources )
            {
                if ( sourceData.getLevel() > highestLevel )
                    highestLevel = sourceData.getLevel();
            }
            level = highestLevel;
        }
    }

    public boolean isEmpty()
    {
        return this.sources.isEmpty();
    }

    @Data
    @AllArgsConstructor
    public static class SpellSourceData
    {
        private int         level;
        private SpellSource source;
        private String      sourceData;

        /**
         * Null and empty sourceData count as equal, so a source stored with no data matches a
         * lookup with an empty string.
         */
        public boolean matches(SpellSource source, String sourceData)
        {
            return this.source == source && Objects.equals(Objects.toString(this.sourceData, ""), Objects.toString(sourceData, ""));
        }

        public SpellSourceData( SQLProfileSpellSourceRecord source )
        {
            this.level = source.getLevel();
            // Enum valueOf throws IllegalArgumentException if the stored type name is not a
            // SpellSource constant.
            this.source = SpellSource.valueOf(source.getSourceType());
            this.sourceData = source.getSourceData();
        }
    }
}
