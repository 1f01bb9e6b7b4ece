/*
 * Skill mechanic that opens the waystone menu for the target player, optionally scoped to a
 * network name taken from the config line. The network placeholder is resolved on each cast, and a
 * null or blank result reaches the menu as null. The menu comes from the plugin's menu manager,
 * and any Throwable thrown while opening is turned into ERROR instead of propagating.
 */
package io.lumine.mythicrpg.waypoints.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.waypoints.menus.WaystoneMenu;

/**
 * <b>[MYTHICRPG] openWaystoneMenu / waystoneOpenMenu (Targeted)</b>
 * Opens the waystone teleport menu for a player.
 * <p>
 * The network parameter is optional and supports placeholders. When
 * it is omitted or blank, the menu is opened without a network.
 * <p>
 * Config-line usage:
 * <pre>{@code
 *   openWaystoneMenu{network=drowned_tavern_wing}
 * }</pre>
 */
@SuppressWarnings("unused")
@MythicMechanic(
    name = "waystoneOpenMenu",
    aliases = {"openWaystoneMenu"},
    description = "Opens the waystone teleport menu for the target player"
)
public class WaystoneOpenMenuMechanic extends SorceryMechanic implements ITargetedEntitySkill {

    private final PlaceholderString network;

    public WaystoneOpenMenuMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // The keys network and n are accepted. With the empty default, an omitted key means no
        // network.
        this.network = mlc.getPlaceholderString(new String[] { "network", "n" }, "", new String[] {});
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer()) return SkillResult.INVALID_TARGET;
        org.bukkit.entity.Player player = (org.bukkit.entity.Player) target.getBukkitEntity();

        // Example: network=drowned_tavern_wing passes that string to open. An omitted key resolves
        // to empty and passes null.
        String net = this.network.get(data, target);
        WaystoneMenu menu = getRPG().getMenuManager().getWaystoneMenu();
        // With no menu instance there is nothing to open, so the cast reports ERROR before any
        // attempt.
        if (menu == null) {
            return SkillResult.ERROR;
        }

        try {
            menu.open(player,
                (net != null && !net.isBlank()) ? net : null
            );
            return SkillResult.SUCCESS;
        } catch (Throwable ex) {
            return SkillResult.ERROR;
        }
    }

    @Override
    public io.lumine.mythic.api.skills.ThreadSafetyLevel getThreadSafetyLevel() {
        return io.lumine.mythic.api.skills.ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean getTargetsSpectators() {
        return false;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
