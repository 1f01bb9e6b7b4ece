/*
 * Implements ProfileVariableStore on the shared SQL storage connector, running each query off the
 * main thread through Promise.supplyingAsync and handing back a CompletableFuture. Rows are keyed
 * by the profile UUID in the byte form from DashedUUIDs, with the encoded variable text in the
 * variables column.
 */
package io.lumine.mythicrpg.profiles.variables;

import io.lumine.mythic.bukkit.utils.lib.jooq.Record;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythicrpg.api.storage.ProfileVariableStore;
import io.lumine.mythicrpg.storage.sql.SqlStorage;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public final class SqlVariableStore implements ProfileVariableStore {
  private final SqlStorage storage;

  public SqlVariableStore(SqlStorage storage) {
    this.storage = storage;
  }

  @Override
  public CompletableFuture<Optional<String>> load(UUID profileId) {
    return Promise.supplyingAsync(() -> {
      Record record = storage.getConnector().open()
          .fetchOne("select variables from mythicrpg_profile_variables where profile_uuid = ?",
              DashedUUIDs.toBytes(profileId));
      return Optional.ofNullable(record == null ? null : record.get("variables", String.class));
    }).toCompletableFuture();
  }

  @Override
  public CompletableFuture<Void> save(UUID profileId, String variables) {
    return Promise.supplyingAsync(() -> {
      storage.getConnector().open()
          .query("insert into mythicrpg_profile_variables (profile_uuid, variables) values (?, ?)"
              + " on duplicate key update variables = values(variables)",
              DashedUUIDs.toBytes(profileId), variables)
          .execute();
      // The cast gives the supplier a Void result type.
      return (Void) null;
    }).toCompletableFuture();
  }

  @Override
  public CompletableFuture<Void> delete(UUID profileId) {
    return Promise.supplyingAsync(() -> {
      storage.getConnector().open()
          .query("delete from mythicrpg_profile_variables where profile_uuid = ?", DashedUUIDs.toBytes(profileId))
          .execute();
      return (Void) null;
    }).toCompletableFuture();
  }
}
