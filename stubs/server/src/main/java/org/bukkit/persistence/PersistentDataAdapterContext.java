// Stand-in for the game server's adapter context handed to persistent data types.
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {
    PersistentDataContainer newPersistentDataContainer();
}
