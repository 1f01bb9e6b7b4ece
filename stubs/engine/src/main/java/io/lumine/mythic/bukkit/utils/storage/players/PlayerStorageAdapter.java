// Stand-in for the utility library's player storage adapter: loads and saves one profile per player and storage profile number.
package io.lumine.mythic.bukkit.utils.storage.players;

import io.lumine.mythic.bukkit.utils.promise.Promise;

import java.util.Optional;
import java.util.UUID;

public interface PlayerStorageAdapter<T extends Profile> {

    /** Empty when nothing is stored for the player under that storage profile number. */
    Promise<Optional<T>> load(UUID uuid, int profile);

    Promise<Boolean> save(UUID uuid, T profile);

    boolean saveSync(UUID uuid, T profile);
}
