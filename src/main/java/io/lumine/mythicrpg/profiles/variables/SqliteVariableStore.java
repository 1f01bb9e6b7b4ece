/*
 * Keeps profile variable text in a local SQLite file, one row per profile keyed by the UUID's
 * dashed string. Every query runs on a single daemon worker thread that also opens the connection
 * on first use, so statements run one at a time in submission order. close stops the worker, waits
 * up to ten seconds for queued work, then closes the connection.
 */
package io.lumine.mythicrpg.profiles.variables;

import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.api.storage.ProfileVariableStore;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class SqliteVariableStore implements ProfileVariableStore {
  private final File file;
  /**
   * One thread means the connection field is only used by queued tasks, in order; as a daemon it
   * does not keep the JVM running.
   */
  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "MythicRPG Profile Variables");
    thread.setDaemon(true);
    return thread;
  });
  /**
   * Null until the first task opens it inside connection().
   */
  private Connection connection;

  public SqliteVariableStore(File file) {
    this.file = file;
  }

  @Override
  public CompletableFuture<Optional<String>> load(UUID profileId) {
    return submit(() -> {
      try (PreparedStatement statement = connection()
          .prepareStatement("select variables from mythicrpg_profile_variables where profile_uuid = ?")) {
        // The UUID is stored as its dashed text rather than the byte form used by the SQL store.
        statement.setString(1, profileId.toString());
        try (ResultSet result = statement.executeQuery()) {
          // Reads the first column of the first row; no row gives an empty Optional.
          return result.next() ? Optional.of(result.getString(1)) : Optional.empty();
        }
      }
    });
  }

  @Override
  public CompletableFuture<Void> save(UUID profileId, String variables) {
    return submit(() -> {
      // SQLite upsert: on an existing profile_uuid, excluded.variables is the value just offered,
      // so the row's text is replaced.
      try (PreparedStatement statement = connection().prepareStatement("insert into mythicrpg_profile_variables (profile_uuid, variables) values (?, ?) on conflict(profile_uuid) do update set variables = excluded.variables")) {
        statement.setString(1, profileId.toString());
        statement.setString(2, variables);
        statement.executeUpdate();
        // Null serves as the Void result.
        return null;
      }
    });
  }

  @Override
  public CompletableFuture<Void> delete(UUID profileId) {
    return submit(() -> {
      try (PreparedStatement statement = connection().prepareStatement("delete from mythicrpg_profile_variables where profile_uuid = ?")) {
        statement.setString(1, profileId.toString());
        statement.executeUpdate();
        return null;
      }
    });
  }

  /**
   * shutdown lets already queued writes finish while the wait gives them up to ten seconds.
   */
  public void close() {
    executor.shutdown();
    try {
      if (!executor.awaitTermination(10, TimeUnit.SECONDS))
        MythicLogger.error("Profile variable writes did not finish within 10 seconds of shutdown");
    } catch (InterruptedException ex) {
      // Restores the interrupt flag, then still goes on to close the connection.
      Thread.currentThread().interrupt();
    }
    if (connection != null) {
      try {
        connection.close();
      } catch (SQLException ex) {
        MythicLogger.error("Failed to close the profile variable database: {0}", ex.getMessage());
      }
    }
  }

  /**
   * Loading the driver class first turns a missing driver into an SQLException, which fails that
   * task's future.
   */
  private Connection connection() throws SQLException {
    if (connection == null) {
      try {
        Class.forName("org.sqlite.JDBC");
      } catch (ClassNotFoundException ex) {
        throw new SQLException("The SQLite driver is not available on this server", ex);
      }
      // Creates the parent directories so the database file can be opened, then ensures the table
      // exists on this first open.
      file.getParentFile().mkdirs();
      connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
      try (Statement statement = connection.createStatement()) {
        statement.execute("create table if not exists mythicrpg_profile_variables (profile_uuid text primary key, variables text not null)");
      }
    }
    return connection;
  }

  /**
   * A checked SQLException is wrapped in CompletionException so the future completes exceptionally
   * with it as the cause.
   */
  private <T> CompletableFuture<T> submit(SqlTask<T> task) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return task.run();
      } catch (SQLException ex) {
        throw new CompletionException(ex);
      }
    }, executor);
  }

  /**
   * Lets task bodies throw SQLException, which a plain Supplier cannot.
   */
  @FunctionalInterface
  private interface SqlTask<T> {
    T run() throws SQLException;
  }
}
