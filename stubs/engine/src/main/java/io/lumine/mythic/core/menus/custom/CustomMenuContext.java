// Stand-in for the skill engine's state of one open custom menu: the viewer's player data and metadata;
// it is also placeholder metadata (caster = the viewer).
package io.lumine.mythic.core.menus.custom;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class CustomMenuContext implements PlaceholderMeta {
    private final PlayerData profile;
    private final Map<String, Object> metadata = new ConcurrentHashMap<>();
    private final VariableRegistry variables = new VariableRegistry();

    public CustomMenuContext(PlayerData profile) { this.profile = profile; }

    public PlayerData getProfile() { return profile; }
    @Override public PlayerData getCaster() { return profile; }
    @Override public AbstractEntity getTrigger() { return profile == null ? null : profile.getEntity(); }
    @Override public VariableRegistry getVariables() { return variables; }
    @Override public Optional<Object> getMetadata(String key) { return Optional.ofNullable(metadata.get(key)); }
    @Override public <T> Optional<T> getMetadata(Class<T> type, String key) {
        Object o = metadata.get(key);
        return type.isInstance(o) ? Optional.of(type.cast(o)) : Optional.empty();
    }
    @Override public CustomMenuContext setMetadata(String key, Object value) {
        if (value == null) metadata.remove(key); else metadata.put(key, value);
        return this;
    }

    /** A context for the same viewer with its own copy of the metadata. */
    public CustomMenuContext copy() {
        CustomMenuContext c = new CustomMenuContext(profile);
        c.metadata.putAll(metadata);
        return c;
    }
}
