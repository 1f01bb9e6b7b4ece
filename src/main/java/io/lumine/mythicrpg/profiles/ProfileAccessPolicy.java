/*
 * Decides whether profile create, select, delete and storage-load actions are allowed, based on
 * premium status and a profile cap.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.Configuration;

import java.util.UUID;

public record ProfileAccessPolicy(boolean premium, int maximumProfiles) {

    public ProfileAccessPolicy {
        // Without premium the cap is always 1; with premium it is clamped to 1..32767, so 0
        // becomes 1 and 40000 becomes 32767.
        maximumProfiles = premium ? Math.max(1, Math.min(32767, maximumProfiles)) : 1;
    }

    public static ProfileAccessPolicy forConfiguration(Configuration configuration) {
        return new ProfileAccessPolicy(MythicRPG.isPremium(), configuration == null ? 1 : configuration.getMaximumProfiles());
    }

    public static boolean validSlot(int slot) {
        return slot >= 1 && slot <= 32767;
    }

    public ProfileAccess create(int slot, int count, boolean occupied) {
        if (!validSlot(slot)) return ProfileAccess.INVALID_SLOT;
        // Without premium, only slot 1 may be created, and only while the player has no profiles.
        if (!premium && (slot != 1 || count > 0)) return ProfileAccess.PREMIUM_REQUIRED;
        if (occupied) return ProfileAccess.SLOT_OCCUPIED;
        return count < maximumProfiles ? ProfileAccess.ALLOWED : ProfileAccess.LIMIT_REACHED;
    }

    public ProfileAccess select(UUID active, UUID target, boolean firstProfile) {
        if (premium || target.equals(active) || firstProfile) return ProfileAccess.ALLOWED;
        // Without premium, switching to a different, non-first profile gives RECOVERY_REQUIRED
        // when there is no active profile and PREMIUM_REQUIRED otherwise.
        return active == null ? ProfileAccess.RECOVERY_REQUIRED : ProfileAccess.PREMIUM_REQUIRED;
    }

    public ProfileAccess delete() {
        return premium ? ProfileAccess.ALLOWED : ProfileAccess.PREMIUM_REQUIRED;
    }

    public ProfileAccess loadStorageProfile(int index) {
        // Without premium, index 0 is the only storage profile that may be loaded.
        return index == 0 || premium ? ProfileAccess.ALLOWED : ProfileAccess.PREMIUM_REQUIRED;
    }
}
