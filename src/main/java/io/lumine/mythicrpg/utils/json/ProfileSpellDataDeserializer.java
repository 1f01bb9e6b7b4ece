/*
 * Reads one ProfileSpellData and accepts two layouts. In the flat layout, "source" and
 * "sourceData" sit next to "spellId" and "level", and they are repacked into a one-entry list of
 * SpellSourceData. Any other object is parsed field by field and its sources are then passed
 * through the setter.
 */
package io.lumine.mythicrpg.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.skills.SpellSource;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

public class ProfileSpellDataDeserializer implements JsonDeserializer<ProfileSpellData> {
    @Override
    public ProfileSpellData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        var jsonObject = json.getAsJsonObject();

        // Both keys must be present, so an object with only one of them falls to the plain parse
        // below.
        if (jsonObject.has("source") && jsonObject.has("sourceData")) {
            var spellId = jsonObject.get("spellId").getAsString();
            var level = jsonObject.get("level").getAsInt();

            // Convert old data to new
            var source = context.deserialize(jsonObject.get("source"), SpellSource.class);
            var sourceData = jsonObject.get("sourceData").isJsonNull() ? null : jsonObject.get("sourceData").getAsString();
            var spellSourceData = new ProfileSpellData.SpellSourceData(level, (SpellSource) source, sourceData);

            Collection<ProfileSpellData.SpellSourceData> sources = new ArrayList<>();
            sources.add(spellSourceData);

            // For example, {"spellId":"x","level":3,"source":S,"sourceData":null} becomes
            // ProfileSpellData("x", 3, [SpellSourceData(3, S, null)]), and the level is stored
            // both on the spell and on its single source.
            return new ProfileSpellData(spellId, level, sources);
        } else {
            // A fresh Gson without this adapter is used, because parsing ProfileSpellData through
            // the context could land back in this method.
            var gson = new Gson();
            var data = gson.fromJson(json, ProfileSpellData.class);

            // Re-apply the sources through the setter
            data.setSources(data.getSources());

            return data;
        }
    }
}
