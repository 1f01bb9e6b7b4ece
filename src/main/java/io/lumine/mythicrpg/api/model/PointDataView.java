/*
 * Point totals with per-archetype earnings; a null earnings map becomes empty, and any other map
 * is copied so the view cannot change.
 */
package io.lumine.mythicrpg.api.model;

import java.util.Map;

public record PointDataView(
        int availablePoints,
        int totalEarnedPoints,
        int spentPoints,
        Map<String, Integer> earnedFromArchetypes) {
    public PointDataView {
        earnedFromArchetypes = earnedFromArchetypes == null ? Map.of() : Map.copyOf(earnedFromArchetypes);
    }
}
