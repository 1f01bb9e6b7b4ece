/*
 * One named group from experience-sources.yml. It reads an optional Message and a Sources list of
 * maps, and turns each entry whose Type names a known ExperienceSourceType into a handler, kept in
 * a list per type. ExperienceManager reads these type keys to decide which listeners to create.
 * formatMessage fills the message placeholders for a granted amount.
 */
package io.lumine.mythicrpg.experience;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.MapListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythicrpg.config.Scope;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;

/**
 * Lombok generates getters for every field (getSources is what ExperienceManager calls), a setter
 * for the non-final message, and equals, hashCode and toString.
 */
@Data
public class ExperienceSourceGroup implements PropertyHolder {

    private static final StringProp MESSAGE = Property.String(Scope.CONFIG, "Message", null);
    private static final MapListProp SOURCES = Property.MapList(Scope.CONFIG, "Sources");

    private final ExperienceManager manager;
    private final Pack pack;
    private final File file;
    private final String propertyNode;
    private final Map<ExperienceSourceType, List<ExperienceSourceHandler>> sources = Maps.newConcurrentMap();
    private String experienceMessage;

    public ExperienceSourceGroup(ExperienceManager manager, Pack pack, File file, String key) {
        this.manager = manager;
        this.pack = pack;
        this.file = file;
        this.propertyNode = key;
        this.experienceMessage = MESSAGE.fget(file, key);

        // An entry without a Type value, or with a name that ExperienceSourceType.get does not
        // resolve, is skipped without a warning.
        for (Map<?, ?> source : (List<Map<?, ?>>) (List) SOURCES.fget(file, this)) {
            String typeString = (String) source.getOrDefault("Type", null);
            if (typeString == null) {
                continue;
            }
            ExperienceSourceType type = ExperienceSourceType.get(typeString);
            if (type == null) {
                continue;
            }
            final ExperienceSourceHandler handler = type.createHandler(manager, this, source);
            if (handler != null) {
                // A type's list is created only when its first handler arrives. A type with no
                // handlers never becomes a key, so no listener is created for it.
                this.sources.computeIfAbsent(type, (k) -> new ArrayList<>()).add(handler);
            }
        }
    }

    public Optional<String> formatMessage(double amount) {
        // A missing or blank message yields empty, which means no message is shown for this group.
        if (this.experienceMessage == null || this.experienceMessage.isBlank()) {
            return Optional.empty();
        }
        // {source} and {group} both become this group's node key, and {amount} uses
        // ExperienceFormatting.
        return Optional.of(this.experienceMessage
                .replace("{amount}", ExperienceFormatting.formatAmount(amount))
                .replace("{source}", propertyNode)
                .replace("{group}", propertyNode));
    }
}
