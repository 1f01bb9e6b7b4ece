// Stand-in for the skill engine's state of one open custom menu: the viewer's player data and metadata;
// it is also placeholder metadata (caster = the viewer, trigger = the viewer's entity).
package io.lumine.mythic.core.menus.custom;

import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;

public class CustomMenuContext extends GenericPlaceholderMeta {
    private final PlayerData profile;

    public CustomMenuContext(PlayerData profile) {
        super(profile, profile == null ? null : profile.getEntity());
        this.profile = profile;
    }

    public PlayerData getProfile() { return profile; }
    @Override public PlayerData getCaster() { return profile; }
    @Override public CustomMenuContext setMetadata(String key, Object value) {
        super.setMetadata(key, value);
        return this;
    }

    /** A context for the same viewer with its own copy of the metadata. */
    public CustomMenuContext copy() {
        CustomMenuContext c = new CustomMenuContext(profile);
        c.metadata.putAll(metadata);
        return c;
    }
}
