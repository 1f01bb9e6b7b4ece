/*
 * Lists the property scopes; each constant wraps a section name, and NONE wraps null, so NONE's
 * get and toString both return null.
 */
package io.lumine.mythicrpg.config;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;

public enum Scope implements PropertyScope {
    NONE(null),
    CONFIG("config"),
    MENUS("menus"),
    EXPERIENCE("experience");

    private final String scope;

    private Scope(String scope) {
        this.scope = scope;
    }

    public String get() {
        return scope;
    }

    @Override
    public String toString() {
        return get();
    }
}
