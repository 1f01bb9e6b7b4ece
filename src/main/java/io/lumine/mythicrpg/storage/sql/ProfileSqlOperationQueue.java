package io.lumine.mythicrpg.storage.sql;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

/**
 * Per-{@code profileUuid} async operation queue. Operations for the same
 * profile run in submission order while operations for different profiles
 * run independently.
 *
 * <p>One tail {@link CompletableFuture} is kept per profile and each new
 * submission is chained on it. A failed operation does not break the queue:
 * the next submission still runs.
 *
 * <p>A profile's tail is removed from the map once it completes, unless a
 * newer submission has already replaced it.
 */
final class ProfileSqlOperationQueue {

    private final Map<UUID, CompletableFuture<?>> pending = new HashMap<>();

    synchronized <T> Promise<T> submit(UUID profileUuid, Supplier<T> task) {
        Promise<T> promise = Promise.empty();
        // With nothing pending, the chain starts from a completed future, so the first task runs
        // right away.
        CompletableFuture<?> tail = pending.getOrDefault(profileUuid, CompletableFuture.completedFuture(null));
        CompletableFuture<T> next = tail
                .handle((ok, err) -> null) // ignore previous failure
                .thenCompose(ignored -> Promise.supplyingAsync(task).toCompletableFuture());
        // The new tail is stored under the lock, so a concurrent submit for the same profile
        // chains after this one.
        pending.put(profileUuid, next);
        next.whenComplete((result, failure) -> {
            // The callback may run on the async thread. The HashMap is not thread-safe, so the
            // lock is taken again.
            synchronized (ProfileSqlOperationQueue.this) {
                // The two-argument remove only clears the entry if it is still this tail. A newer
                // tail is kept.
                pending.remove(profileUuid, next);
            }
            if (failure == null) {
                promise.supply(result);
            } else {
                promise.supplyException(failure);
            }
        });
        return promise;
    }
}
