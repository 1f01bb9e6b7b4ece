/*
 * Asynchronous per-profile storage of one serialized variables string; load returns an Optional,
 * so a profile may have no stored value.
 */
package io.lumine.mythicrpg.api.storage;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface ProfileVariableStore {

    CompletableFuture<Optional<String>> load(UUID profileId);

    CompletableFuture<Void> save(UUID profileId, String serializedVariables);

    CompletableFuture<Void> delete(UUID profileId);
}
