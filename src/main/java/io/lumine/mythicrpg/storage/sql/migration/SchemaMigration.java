/*
 * One schema change: its id, a need check, and the change.
 */
package io.lumine.mythicrpg.storage.sql.migration;

public interface SchemaMigration {

    String id();

    boolean shouldApply(SchemaMigrator migrator);

    void apply(SchemaMigrator migrator);
}
