/*
 * Entry point for converting JSON player data to SQL storage, and it runs only from the console.
 * It refuses to run unless the profile manager's storage adapter is the SQL one. It then registers
 * custom Gson deserializers for profile wrappers and spell data, and after that creates a JSON
 * player storage adapter for ProfileWrapper.
 */
package io.lumine.mythicrpg.commands.admin.utils;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythic.bukkit.utils.storage.players.adapters.file.JsonPlayerStorageAdapter;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.storage.sql.SqlStorage;
import io.lumine.mythicrpg.utils.json.ProfileMultiConverterDeserializer;
import io.lumine.mythicrpg.utils.json.ProfileSpellDataDeserializer;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ConvertJSON2SQLCommand extends Command<MythicRPG> {

    public ConvertJSON2SQLCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Players are turned away even though isConsoleFriendly is true, so only the console gets
        // past here.
        if (sender instanceof Player player) {
            CommandHelper.sendError(sender, "Command can only be run from console");
            return true;
        }

        // Conversion needs SQL as the active storage adapter, so any other adapter ends the
        // command here.
        if (!(plugin.getProfileManager().getAdapter() instanceof SqlStorage)) {
            CommandHelper.sendError(sender, "SQL Storage is not enabled");
            return true;
        }

        // The deserializers go onto the shared Gson provider first, so they are already in place
        // when the JSON adapter below is created.
        GsonProvider.update(gson -> gson
                .registerTypeAdapter(ProfileWrapper.class, new ProfileMultiConverterDeserializer())
                .registerTypeAdapter(ProfileSpellData.class, new ProfileSpellDataDeserializer()));

        new JsonPlayerStorageAdapter<>(plugin, ProfileWrapper.class);

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "json2sql";
    }
}
