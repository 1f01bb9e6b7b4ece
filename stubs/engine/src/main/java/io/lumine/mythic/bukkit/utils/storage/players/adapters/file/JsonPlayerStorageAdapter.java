// Stand-in for the utility library's JSON player storage: one JSON file per player (and storage profile number) in the plug-in's data/players folder, through the shared Gson.
package io.lumine.mythic.bukkit.utils.storage.players.adapters.file;

import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.bukkit.utils.storage.players.PlayerStorageAdapter;
import io.lumine.mythic.bukkit.utils.storage.players.Profile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.plugin.Plugin;

public class JsonPlayerStorageAdapter<T extends Profile> implements PlayerStorageAdapter<T> {

    private final File folder;
    private final Class<T> profileClass;

    public JsonPlayerStorageAdapter(Plugin plugin, Class<T> profileClass) {
        this.folder = new File(plugin.getDataFolder(), "data/players");
        this.profileClass = profileClass;
        this.folder.mkdirs();
    }

    /** Storage profile 0 is "UUID.json", others "UUID-N.json". */
    private File file(UUID uuid, int profile) {
        return new File(folder, uuid + (profile == 0 ? "" : "-" + profile) + ".json");
    }

    @Override
    public Promise<Optional<T>> load(UUID uuid, int profile) {
        return Promise.supplyingAsync(() -> {
            File file = file(uuid, profile);
            if (!file.exists()) return Optional.empty();
            try {
                String json = Files.readString(file.toPath(), StandardCharsets.UTF_8);
                return Optional.ofNullable(GsonProvider.standard().fromJson(json, profileClass));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    @Override
    public Promise<Boolean> save(UUID uuid, T profile) {
        return Promise.supplyingAsync(() -> saveSync(uuid, profile));
    }

    /** Written to a temporary file first, then moved over the old one. */
    @Override
    public synchronized boolean saveSync(UUID uuid, T profile) {
        File file = file(uuid, 0);
        File temp = new File(folder, file.getName() + ".tmp");
        try {
            folder.mkdirs();
            Files.writeString(temp.toPath(), GsonProvider.standard().toJson(profile), StandardCharsets.UTF_8);
            Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
