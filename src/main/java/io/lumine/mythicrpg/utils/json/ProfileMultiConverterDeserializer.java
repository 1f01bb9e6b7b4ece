/*
 * Turns stored profile JSON into a ProfileWrapper and accepts two layouts. An object with a
 * "profiles" key is parsed directly as a ProfileWrapper. An object with a "uniqueId" key is read
 * as a single Profile and wrapped through convertOldProfile. Any other object is rejected.
 */
package io.lumine.mythicrpg.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.lumine.mythic.bukkit.utils.gson.GsonProvider;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.lang.reflect.Type;
import java.util.UUID;

public class ProfileMultiConverterDeserializer implements JsonDeserializer<ProfileWrapper> {
    private final Gson gson;

    public ProfileMultiConverterDeserializer() {
        // Builds a Gson of its own that registers only the spell-data adapter, so parsing
        // ProfileWrapper with it never calls back into this deserializer, while each nested
        // ProfileSpellData still goes through ProfileSpellDataDeserializer.
        gson = new Gson().newBuilder().registerTypeAdapter(ProfileSpellData.class, new ProfileSpellDataDeserializer()).create();
    }

    @Override
    public ProfileWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        var jsonObject = json.getAsJsonObject();

        // "profiles" is tested first, so an object that holds both keys takes the wrapper path.
        if (jsonObject.has("profiles")) {
            return gson.fromJson(json, ProfileWrapper.class);
        } else if (jsonObject.has("uniqueId")) {
            // Patch old profile drifts
            var profilePlayerId = UUID.fromString(jsonObject.get("uniqueId").getAsString());
            // The name and timestamp keys are required here, because JsonObject.get returns null
            // for a missing key and the accessor call would then fail.
            var profileName = jsonObject.get("name").getAsString();
            var profileTimestamp = jsonObject.get("timestamp").getAsLong();
            // The same object is also parsed in full as a Profile, so its remaining fields reach
            // convertOldProfile alongside the three header values read above.
            var profile = GsonProvider.standard().fromJson(json, Profile.class);

            var profileWrapper = new ProfileWrapper(profilePlayerId, profileName, profileTimestamp);

            profileWrapper.convertOldProfile(profile);

            return profileWrapper;
        } else {
            // Reached for an object that has neither "profiles" nor "uniqueId".
            throw new IllegalStateException("Profile appears to be corrupt");
        }
    }
}
