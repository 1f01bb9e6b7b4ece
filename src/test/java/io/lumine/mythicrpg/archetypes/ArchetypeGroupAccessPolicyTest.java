/*
 * Unit-tests ArchetypeGroupAccessPolicy.select, which takes the premium flag, the discovered group
 * names and the configured group names, then answers allows() case-insensitively.
 */
package io.lumine.mythicrpg.archetypes;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ArchetypeGroupAccessPolicyTest {

    @Test
    void freeEditionEnablesConfiguredGroupsFirstThenSortedUpToTwo() {
        // Free edition: configured "warrior" comes first, "unknown" is skipped because it was not
        // discovered, and the second slot goes to "mage", first when sorted, which leaves "rogue"
        // out; null is never allowed.
        var policy = ArchetypeGroupAccessPolicy.select(false, List.of("mage", "warrior", "rogue"), List.of("warrior", "unknown"));

        assertTrue(policy.allows("Warrior"));
        assertTrue(policy.allows("MAGE"));
        assertFalse(policy.allows("rogue"));
        assertFalse(policy.allows(null));
    }

    @Test
    void premiumEnablesEveryDiscoveredGroup() {
        // Premium enables every discovered group, but the blank " " is not counted, so 3 remain.
        var policy = ArchetypeGroupAccessPolicy.select(true, List.of("mage", "warrior", "rogue", " "), List.of());

        assertEquals(3, policy.enabledGroups().size());
        assertTrue(policy.allows("rogue"));
    }
}
