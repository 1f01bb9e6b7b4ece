/*
 * Records how many points a profile has invested in each talent of one talent tree, plus a running
 * total of those points. The map holds only talent ids with positive counts: setTalentTree filters
 * its input, and divestPoint and clearTalent remove entries that reach zero. investPoint,
 * divestPoint and clearTalent update the map and the total together and flag the profile's
 * archetypes as dirty. recalculateTotalTalentPointsInvested rebuilds the total by summing the map.
 */
package io.lumine.mythicrpg.profiles;

import com.google.common.collect.Maps;

import io.lumine.mythicrpg.archetypes.talents.Talent;
import lombok.Data;

import java.util.Map;

@Data
public class ProfileTalentTreeData
{
    private final String              talentTreeId;
    /**
     * Guava's newConcurrentMap creates a ConcurrentHashMap, which rejects null keys and values;
     * this is why setTalentTree filters out nulls before inserting.
     */
    private       Map<String, Integer> talentTree                   = Maps.newConcurrentMap();
    /**
     * Transient, so serialization skips it; setTalentTree and recalculateTotalTalentPointsInvested
     * rebuild it from the map.
     */
    private transient int totalTalentPointsInvested;

    public ProfileTalentTreeData( String talentTreeId )
    {
        this(talentTreeId, null);
    }

    public ProfileTalentTreeData( String talentTreeId, Map<String, Integer> talentTree )
    {
        this.talentTreeId = talentTreeId;
        setTalentTree(talentTree);
    }

    /**
     * Replaces a null map with an empty one, so callers can always write into the returned map.
     */
    public Map<String, Integer> getTalentTree()
    {
        if ( this.talentTree == null ) this.talentTree = Maps.newConcurrentMap();
        return this.talentTree;
    }

    public boolean hasTalent( Talent talent )
    {
        return talent != null && hasTalent( talent.getId() );
    }

    public boolean hasTalent( String talent )
    {
        return talent != null && this.talentTree != null && this.talentTree.containsKey( talent );
    }

    public int getPointsInvested( Talent talent )
    {
        return talent == null ? 0 : getPointsInvested( talent.getId() );
    }

    public int getPointsInvested( String talent )
    {
        if ( talent == null ) return 0;
        if ( this.talentTree == null ) return 0;
        return this.talentTree.getOrDefault( talent, 0 );
    }

    public void setTalentTree( Map<String, Integer> talentTree )
    {
        this.talentTree = Maps.newConcurrentMap();
        if ( talentTree != null )
        {
            for ( Map.Entry<String, Integer> entry : talentTree.entrySet() )
            {
                String talentId = entry.getKey();
                // Null counts become 0 and are dropped along with negative ones; for example,
                // {a=2, b=0, c=null} stores only a=2 and gives a total of 2.
                int points = entry.getValue() == null ? 0 : entry.getValue();
                if ( talentId != null && points > 0 )
                    this.talentTree.put( talentId, points );
            }
        }
        recalculateTotalTalentPointsInvested();
    }

    public int investPoint( Profile profile, Talent talent )
    {
        // Returns -1 when the talent is null, has no tree, or belongs to a different tree, with
        // tree ids compared ignoring case.
        if ( talent == null || talent.getTree() == null || !talent.getTree().getTreeId().equalsIgnoreCase( this.talentTreeId ) )
            return -1;

        Map<String, Integer> talentTree = getTalentTree();
        Integer currentPoints = talentTree.getOrDefault( talent.getId(), 0 );
        // Example: with a max of 3, a talent at 2 goes to 3 and the call returns 3; a further call
        // returns -1 and changes nothing.
        if ( currentPoints >= talent.getMaxPoints() )
            return -1;

        int newPoints = currentPoints + 1;
        talentTree.put( talent.getId(), newPoints );
        this.totalTalentPointsInvested++;
        profile.setDirtyArchetypes(true);
        return newPoints;
    }

    public int divestPoint( Profile profile, Talent talent )
    {
        if ( talent == null || talent.getTree() == null || !talent.getTree().getTreeId().equalsIgnoreCase( this.talentTreeId ) )
            return -1;

        Map<String, Integer> talentTree = getTalentTree();
        Integer currentPoints = talentTree.getOrDefault( talent.getId(), 0 );
        if ( currentPoints <= 0 )
            return -1;

        int newPoints = currentPoints - 1;
        // Removing the entry at zero keeps zero counts out of the map, so hasTalent turns false
        // once the last point is taken back.
        if ( newPoints > 0 ) talentTree.put( talent.getId(), newPoints );
        else talentTree.remove( talent.getId() );
        // Clamped at 0 in case the total had already fallen out of step with the map.
        this.totalTalentPointsInvested = Math.max( 0, this.totalTalentPointsInvested - 1 );
        profile.setDirtyArchetypes(true);
        return newPoints;
    }

    public int clearTalent( Profile profile, Talent talent )
    {
        return talent == null ? 0 : clearTalent( profile, talent.getId() );
    }

    public int clearTalent( Profile profile, String talentId )
    {
        if ( talentId == null )
            return 0;

        Map<String, Integer> talentTree = getTalentTree();
        // Returns the number of points removed, or 0 when the talent had none, in which case the
        // profile is not flagged dirty.
        int removedPoints = Math.max( 0, talentTree.getOrDefault( talentId, 0 ) );
        if ( removedPoints <= 0 )
            return 0;

        talentTree.remove( talentId );
        this.totalTalentPointsInvested = Math.max( 0, this.totalTalentPointsInvested - removedPoints );
        profile.setDirtyArchetypes(true);
        return removedPoints;
    }

    public void recalculateTotalTalentPointsInvested()
    {
        if ( this.talentTree == null ) this.talentTree = Maps.newConcurrentMap();
        // Negative values count as 0, matching the clamping in divestPoint and clearTalent.
        this.totalTalentPointsInvested = this.talentTree.values().stream().mapToInt( value -> Math.max( 0, value ) ).sum();
    }

}
