/*
 * Tracks a profile's points as persistent earned points, points earned per archetype id, and spent
 * points. Available points are persistent plus positive archetype totals minus spent. Every setter
 * that can lower total earned clamps spent down to it, so available points never go negative
 * through these setters, and spending is checked against what is available.
 */
package io.lumine.mythicrpg.profiles;

import com.google.common.collect.Maps;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfilePointDataRecord;

import java.util.Collections;
import java.util.Map;

public class ProfilePointData {
    private int earnedPoints = 0;
    private int spentPoints = 0;
    /**
     * Keyed by archetype internal name. setArchetypePoints removes non-positive values, and
     * addArchetypePoints only merges positive amounts.
     */
    private final Map<String, Integer> earnedFromArchetypes = Maps.newConcurrentMap();

    public ProfilePointData() {
    }

    /**
     * Null columns read as 0 and negatives are clamped to 0; archetype earnings start empty
     * because the record does not carry them.
     */
    public ProfilePointData(SQLProfilePointDataRecord rec) {
        this.earnedPoints = Math.max(0, rec.getEarnedPoints() == null ? 0 : rec.getEarnedPoints().intValue());
        this.spentPoints = Math.max(0, rec.getSpentPoints() == null ? 0 : rec.getSpentPoints().intValue());
    }

    public int get() {
        return this.getAvailablePoints();
    }

    public int getAvailablePoints() {
        // With earned 5, archetypes {a:3, b:2} and spent 4, total earned is 10 and available is 6.
        return this.getTotalEarnedPoints() - this.spentPoints;
    }

    public int getTotalEarnedPoints() {
        return this.earnedPoints + this.getArchetypeEarnedPointsTotal();
    }

    public int getArchetypeEarnedPointsTotal() {
        // Any negative entry counts as 0 in the sum.
        return this.earnedFromArchetypes.values().stream().mapToInt(val -> Math.max(0, val)).sum();
    }

    /**
     * Archetype earnings are the immutable part of the total, so this matches
     * getArchetypeEarnedPointsTotal.
     */
    public int getImmutableEarnedPointsTotal() {
        return this.getArchetypeEarnedPointsTotal();
    }

    public Map<String, Integer> getEarnedFromArchetypes() {
        return Collections.unmodifiableMap(this.earnedFromArchetypes);
    }

    public int getArchetypePoints(String archetypeId) {
        if (archetypeId == null || archetypeId.isEmpty()) {
            return 0;
        }
        return Math.max(0, this.earnedFromArchetypes.getOrDefault(archetypeId, 0));
    }

    public boolean canSpend(int amount) {
        if (amount < 0) {
            return false;
        }
        return this.getAvailablePoints() >= amount;
    }

    public void addPersistentPoints(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Points must be non-negative.");
        }
        this.earnedPoints += amount;
    }

    public void removePersistentPoints(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Points must be non-negative.");
        }
        this.earnedPoints = Math.max(0, this.earnedPoints - amount);
    }

    public void setPersistentPoints(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Points must be non-negative.");
        }
        this.earnedPoints = amount;
        // Cap spent points to not exceed total earned
        if (this.spentPoints > this.getTotalEarnedPoints()) {
            this.spentPoints = this.getTotalEarnedPoints();
        }
    }

    public void setSpentPoints(int spentPoints) {
        this.spentPoints = Math.max(0, spentPoints);
        // Cap spent points to not exceed total earned
        if (this.spentPoints > this.getTotalEarnedPoints()) {
            this.spentPoints = this.getTotalEarnedPoints();
        }
    }

    public void setAvailablePoints(int points) {
        // The target is clamped into [0, total earned]. With a total of 10, passing 15 gives spent
        // 0, and passing -3 gives spent 10.
        int targetAvailable = Math.max(0, Math.min(points, this.getTotalEarnedPoints()));
        this.spentPoints = this.getTotalEarnedPoints() - targetAvailable;
    }

    public void spendPoint() {
        this.spendPoints(1);
    }

    public void spendPoints(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Points must be non-negative.");
        }
        // canSpend also returns false for negatives, but the explicit check above gives that case
        // its own message.
        if (!this.canSpend(amount)) {
            throw new IllegalArgumentException("Cannot spend more points than are available.");
        }
        this.spentPoints += amount;
    }

    public void refundPoints(int amount) {
        if (amount < 0) {
            throw new IllegalArgumentException("Points must be non-negative.");
        }
        // Refunds floor spent at 0, so over-refunding cannot create extra points.
        this.spentPoints = Math.max(0, this.spentPoints - amount);
    }

    public void setArchetypePoints(String archetypeId, int points) {
        if (archetypeId == null || archetypeId.isEmpty()) {
            throw new IllegalArgumentException("Archetype id must be specified.");
        }
        // Zero or negative points remove the entry.
        if (points <= 0) {
            this.earnedFromArchetypes.remove(archetypeId);
        } else {
            this.earnedFromArchetypes.put(archetypeId, points);
        }
        // Cap spent points to not exceed total earned
        if (this.spentPoints > this.getTotalEarnedPoints()) {
            this.spentPoints = this.getTotalEarnedPoints();
        }
    }

    public void earnPoint(Archetype archetype, int amount) {
        if (archetype == null) {
            throw new IllegalArgumentException("Archetype must be specified.");
        }
        this.addArchetypePoints(archetype.getInternalName(), amount);
    }

    /**
     * Spent is not re-clamped because adding can only raise the total. A null id is rejected by
     * the concurrent map with a NullPointerException.
     */
    public void addArchetypePoints(String archetypeId, int points) {
        if (points < 0) {
            throw new IllegalArgumentException("Points must be non-negative.");
        }
        if (points == 0) {
            return;
        }
        this.earnedFromArchetypes.merge(archetypeId, points, Integer::sum);
    }

    public boolean isEmpty() {
        return this.earnedPoints <= 0 && this.spentPoints <= 0 && this.earnedFromArchetypes.isEmpty();
    }

    public int getEarnedPoints() {
        return this.earnedPoints;
    }

    public int getSpentPoints() {
        return this.spentPoints;
    }

    /**
     * Unlike the SQL-record constructor, these values are stored without clamping.
     */
    public ProfilePointData(int earnedPoints, int spentPoints) {
        this.earnedPoints = earnedPoints;
        this.spentPoints = spentPoints;
    }
}
