// Stand-in for the skill engine's compatibility list: here only the placeholder bridge, always present.
package io.lumine.mythic.bukkit.compatibility;

import java.util.Optional;

public class CompatibilityManager {
    private final PlaceholderAPISupport placeholderAPI = new PlaceholderAPISupport();

    /**
     * Always present in this stub, unlike the engine, which gives an empty Optional when the
     * placeholder plug-in is not installed.
     */
    public Optional<PlaceholderAPISupport> getPlaceholderAPI() { return Optional.of(placeholderAPI); }
}
