/*
 * Mirrors one archetype group's level and experience progress onto each player's vanilla level
 * number and experience bar. load picks the group from config, then starts a repeating sync task
 * that pushes values for every known profile and a listener that re-applies a player's values one
 * tick after any vanilla experience change. Both paths end in apply, which writes only when the
 * shown value differs. The group field is the shared state: while it is null the bar stays idle,
 * and each load clears it first.
 */
package io.lumine.mythicrpg.experience;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VanillaExperienceBar extends ReloadableModule<MythicRPG> {

    /**
     * Bar differences at or below this are not written, so float rounding does not trigger a
     * setExp call on every tick.
     */
    private static final float PROGRESS_EPSILON = 0.001F;

    /**
     * The archetype group whose level/xp drive the vanilla experience bar. Null when the bar
     * is disabled or cannot resolve a single group to display.
     */
    private String group;

    public VanillaExperienceBar(@NotNull MythicRPG plugin) {
        super(plugin, false);
        this.load(plugin);
    }

    @Override
    public void load(@NotNull MythicRPG plugin) {
        // Cleared first so a reload that disables the bar or fails to resolve a group leaves
        // findArchetypeData returning null.
        this.group = null;

        if (!plugin.getConfiguration().isVanillaExperienceBarEnabled()) {
            return;
        }

        var resolvedGroup = this.resolveGroup(plugin.getConfiguration().getVanillaExperienceBarGroup());
        if (resolvedGroup == null) {
            return;
        }
        this.group = resolvedGroup;

        var interval = plugin.getConfiguration().getVanillaExperienceBarUpdateIntervalTicks();
        // First run comes after one interval, then one every interval ticks; bindWith ties the
        // task to this module.
        Schedulers.sync().runRepeating(task -> this.tick(), interval, interval).bindWith(this);

        Events.subscribe(PlayerExpChangeEvent.class, EventPriority.MONITOR)
            .handler(event -> {
                var player = event.getPlayer();
                Schedulers.of(player).runLater(() -> this.refresh(player), 1L);
            })
            .bindWith(this);
    }

    public void unload() {
        // With no group, findArchetypeData returns null and any pending refresh does nothing.
        this.group = null;
    }

    /**
     * Uses the configured group if set, otherwise falls back to the only archetype group when
     * exactly one is defined.
     */
    private @Nullable String resolveGroup(@Nullable String configured) {
        if (configured != null && !configured.isBlank()) {
            // A configured value such as " Combat " becomes "Combat"; a null or blank value falls
            // through to auto-detection.
            return configured.trim();
        }

        Set<String> groups = this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet();
        if (groups.size() == 1) {
            return groups.iterator().next();
        }

        // Zero groups, or two or more, leave no single choice, so the bar stays disabled.
        MythicLogger.error("Experience.VanillaExperienceBar.Group must be set: {0} archetype groups are defined", groups.size());
        return null;
    }

    /**
     * Pushes every known profile's active-archetype level/xp to its online player.
     */
    private void tick() {
        // Profiles with no active profile, no player, or no loaded data for the group are skipped
        // rather than reset, so their bar keeps its last value.
        for (var wrapper : this.getPlugin().getProfileManager().getKnownProfiles()) {
            var maybeProfile = wrapper.getActiveProfile();
            if (maybeProfile.isEmpty()) {
                continue;
            }

            var profile = maybeProfile.get();
            var player = profile.getPlayer();
            if (player == null) {
                continue;
            }

            var data = profile.getLoadedArchetypeData().get(this.group);
            if (data == null) {
                continue;
            }

            Schedulers.ensureSync(player, () -> this.apply(player, data));
        }
    }

    private void refresh(@NotNull Player player) {
        var data = this.findArchetypeData(player);
        if (data != null) {
            this.apply(player, data);
        }
    }

    private void apply(@NotNull Player player, @NotNull ProfileArchetypeData data) {
        // Checked again because refresh runs a tick after the event, and the player may have left
        // by then.
        if (!player.isOnline()) {
            return;
        }

        // Negative levels are clamped to 0, and setLevel is called only when the shown level
        // differs.
        var level = Math.max(0, data.getLevel());
        if (player.getLevel() != level) {
            player.setLevel(level);
        }

        var progress = getProgress(data.getExperience(), data.getTargetExperience());
        if (Math.abs(player.getExp() - progress) > PROGRESS_EPSILON) {
            player.setExp(progress);
        }
    }

    /**
     * The vanilla experience bar's fill ratio for the given progress toward the next level,
     * normalized to [0, 1]. Returns 0 when {@code targetExperience} is not positive to avoid
     * dividing by zero.
     */
    static float getProgress(double experience, double targetExperience) {
        if (targetExperience <= 0) {
            return 0.0F;
        }
        // For example, 250 of 1000 gives 0.25, 1200 of 1000 clamps to 1.0, and -50 of 1000 clamps
        // to 0.0.
        return (float) Math.min(1.0D, Math.max(0.0D, experience / targetExperience));
    }

    private @Nullable ProfileArchetypeData findArchetypeData(@NotNull Player player) {
        if (this.group == null) {
            return null;
        }

        var wrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (wrapper == null) {
            return null;
        }

        // Null when the player has no active profile or that profile has no data loaded for the
        // group.
        return wrapper.getActiveProfile()
            .map(profile -> profile.getLoadedArchetypeData().get(this.group))
            .orElse(null);
    }
}
