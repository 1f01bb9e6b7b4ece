/*
 * Unit checks of ProfileAccessPolicy decisions, run with no server. Each assertion gives create a
 * slot number, a count of existing profiles and a flag, or gives select an active and a target
 * profile id, and compares the ProfileAccess constant that comes back.
 */
package io.lumine.mythicrpg.profiles;

import org.junit.jupiter.api.Test;

import java.util.UUID;

import static io.lumine.mythicrpg.profiles.ProfileAccess.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The slot rules every profile command, mechanic and menu asks: this build is the free edition (slot 1 only). */
class ProfileAccessPolicyTest {

    private final UUID one = UUID.randomUUID();
    private final UUID two = UUID.randomUUID();

    @Test
    void freeEditionCreatesOnlyTheFirstProfileInSlotOneAndNeverDeletes() {
        ProfileAccessPolicy free = ProfileAccessPolicy.forConfiguration(null);
        // Two free policies with different limits compare equal, so the limit plays no part once
        // premium is off.
        assertEquals(new ProfileAccessPolicy(false, 1), new ProfileAccessPolicy(false, 20));
        // The arguments read as slot, existing profiles and slot taken. Slot 1 passes only while
        // no profile exists, and 0 and 32768 fall outside 1..32767.
        assertEquals(ALLOWED, free.create(1, 0, false));
        assertEquals(PREMIUM_REQUIRED, free.create(1, 1, false));
        assertEquals(PREMIUM_REQUIRED, free.create(2, 0, false));
        assertEquals(INVALID_SLOT, free.create(0, 0, false));
        assertEquals(INVALID_SLOT, free.create(32768, 0, false));
        assertEquals(PREMIUM_REQUIRED, free.delete());
        // Only storage profile 0 may load.
        assertEquals(ALLOWED, free.loadStorageProfile(0));
        assertEquals(PREMIUM_REQUIRED, free.loadStorageProfile(1));
    }

    @Test
    void freeEditionSelectsOnlyTheActiveOrTheSingleFirstProfile() {
        ProfileAccessPolicy free = ProfileAccessPolicy.forConfiguration(null);
        // Selecting the active profile passes. With no active profile, the flag decides between
        // ALLOWED and RECOVERY_REQUIRED.
        assertEquals(ALLOWED, free.select(one, one, false));
        assertEquals(ALLOWED, free.select(null, one, true));
        assertEquals(RECOVERY_REQUIRED, free.select(null, one, false));
        assertEquals(PREMIUM_REQUIRED, free.select(one, two, false));
    }

    @Test
    void premiumLimitIsClampedToTheSlotRangeAndCountsExistingProfiles() {
        // A limit of 0 rises to 1, and 50000 falls to 32767, the highest slot.
        assertEquals(1, new ProfileAccessPolicy(true, 0).maximumProfiles());
        assertEquals(32767, new ProfileAccessPolicy(true, 50000).maximumProfiles());
        ProfileAccessPolicy three = new ProfileAccessPolicy(true, 3);
        // With limit 3, two existing profiles leave room even for slot 7, and three hit the limit.
        // An occupied slot is refused although one profile still leaves room.
        assertEquals(ALLOWED, three.create(7, 2, false));
        assertEquals(LIMIT_REACHED, three.create(7, 3, false));
        assertEquals(SLOT_OCCUPIED, three.create(2, 1, true));
        assertEquals(ALLOWED, three.select(one, two, false));
    }
}
