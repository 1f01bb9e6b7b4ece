package io.lumine.mythicrpg.experience;

import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public abstract class ExperienceSourceListener implements Terminable {

    private final ExperienceSourceType type;
    private final ExperienceManager manager;

    public ExperienceSourceListener(ExperienceSourceType type, ExperienceManager manager) {
        this.type = type;
        this.manager = manager;
    }

    protected Profile getProfile(Player player) {
        // Returns null when the player has no active profile. getHandlers treats null as having no
        // handlers.
        return this.manager.getPlugin().getProfileManager().getProfile(player).getActiveProfile().orElse(null);
    }

    /**
     * Gets the handlers of a specified experience source type for a profile.
     *
     * @param profile the profile
     * @param handlerType the type of handler to retrieve
     * @return the handlers of a specified experience source type for the profile
     */
    protected <T extends ExperienceSourceHandler> Collection<T> getHandlers(Profile profile, Class<T> handlerType) {
        if (profile == null) {
            return List.of();
        }
        // Only handlers the profile subscribed for this listener are considered, narrowed to
        // handlerType. The result is an unmodifiable list.
        return profile.getSubscribedExperienceHandlers(this).stream()
                .filter(handlerType::isInstance)
                .map(handlerType::cast)
                .toList();
    }

    public ExperienceSourceType getType() {
        return this.type;
    }

    public ExperienceManager getManager() {
        return this.manager;
    }
}
