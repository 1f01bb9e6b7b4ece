/*
 * Turns distance travelled into experience. Each profile's movement adds up until it passes the
 * configured distance. One amount is then granted for each full threshold crossed, and the
 * leftover distance carries over to the next call.
 */
package io.lumine.mythicrpg.experience.sources;

import io.lumine.mythicrpg.experience.ExperienceAmount;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceConfig;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MovingSource extends ExperienceSourceHandler {

    private final ExperienceAmount amount;
    private final double distanceThreshold;
    private final double maximumStep;
    private final Map<UUID, Double> progress = new ConcurrentHashMap<>();

    public MovingSource(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
        super(manager, group, config);

        this.amount = ExperienceSourceConfig.getPlaceholder(config, "Amount", "1");
        // Clamped to at least 0.01, so the division below never divides by zero.
        this.distanceThreshold = Math.max(0.01, ExperienceSourceConfig.getDouble(config, "Distance", 10D));
        // Never below the threshold: with the default Distance of 10, the default MaximumStep of 3
        // becomes 10.
        this.maximumStep = Math.max(this.distanceThreshold, ExperienceSourceConfig.getDouble(config, "MaximumStep", 3D));
    }

    public void process(Profile profile, double distance) {
        // Non-positive steps, and single steps longer than maximumStep, are ignored outright
        // rather than clipped.
        if (profile == null || profile.getProfileId() == null
                || distance <= 0D || distance > this.maximumStep) {
            return;
        }

        Double totalDistance = this.progress.merge(profile.getProfileId(), distance, Double::sum);
        // Example: with a threshold of 10, a stored 8 and a step of 3, the total is 11, giving one
        // grant and a stored remainder of 1.
        int grants = (int) Math.floor(totalDistance / this.distanceThreshold);
        if (grants <= 0) return;

        this.progress.put(profile.getProfileId(), totalDistance - grants * this.distanceThreshold);
        grant(profile, amount.get(profile.getPlayerData()) * grants);
    }
}
