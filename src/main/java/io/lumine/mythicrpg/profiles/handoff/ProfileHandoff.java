/*
 * Saves a profile's variables and adapter data on the main thread so another server can load it,
 * and marks the profile handed off once both saves succeed. The flag is first cleared, then set
 * only after a successful save while the same profile object is still loaded. A delayed task
 * clears it again after RESUME_AFTER_TICKS, and cancel clears it at once.
 */
package io.lumine.mythicrpg.profiles.handoff;

import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class ProfileHandoff {
    /**
     * 20 ticks per second times 30 gives 600 ticks, about 30 seconds at the normal tick rate.
     */
    private static final long RESUME_AFTER_TICKS = 20L * 30L;

    private final ProfileManager manager;

    public ProfileHandoff(ProfileManager manager) {
        this.manager = manager;
    }

    /**
     * Completes true with nothing saved when no profile is loaded or player data is not shared;
     * otherwise true only when both saves report TRUE.
     */
    public CompletableFuture<Boolean> prepare(UUID profileId) {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        Schedulers.sync().run(() -> {
            ProfileWrapper profile = manager.getProfile(profileId).orElse(null);
            if (profile == null || !manager.sharesPlayerData()) {
                result.complete(true);
                return;
            }
            profile.setHandedOff(false);

            Promise<Boolean> variables = profile.saveVariables();
            Promise<Boolean> data = manager.getAdapter().save(profileId, profile);
            // Both saves are already started, so this only waits on each in turn; a null or false
            // from either gives false, and an error is logged and turned into false so the result
            // always completes.
            variables.thenComposeSync(savedVariables -> data.thenApplySync(savedData ->
                    Boolean.TRUE.equals(savedVariables) && Boolean.TRUE.equals(savedData)))
                    .exceptionallySync(error -> {
                        MythicLogger.error("Could not save {0} for a server switch: {1}", profileId, error.getMessage());
                        return false;
                    })
                    .thenAcceptSync(saved -> {
                        // The identity check skips flagging a profile that was unloaded or
                        // replaced while the save ran.
                        if (Boolean.TRUE.equals(saved) && isLoaded(profileId, profile)) {
                            profile.setHandedOff(true);
                            Schedulers.sync().runLater(() -> {
                                // The same identity check keeps the delayed reset from touching a
                                // profile loaded after this one.
                                if (isLoaded(profileId, profile)) profile.setHandedOff(false);
                            }, RESUME_AFTER_TICKS);
                        }
                        result.complete(Boolean.TRUE.equals(saved));
                    });
        });
        return result;
    }

    public void cancel(UUID profileId) {
        manager.getProfile(profileId).ifPresent(profile -> profile.setHandedOff(false));
    }

    /**
     * Compares by reference, so a freshly reloaded profile with the same id counts as not loaded.
     */
    private boolean isLoaded(UUID profileId, ProfileWrapper profile) {
        return manager.getProfile(profileId).orElse(null) == profile;
    }
}
