/*
 * Lists the active profile's skills as menu buttons: active skills first, then passive skills,
 * each block sorted by spell internal name ignoring case. Without an active profile the player
 * gets an error and the menu gets an empty list.
 */
package io.lumine.mythicrpg.menus.functions.databinding;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.menus.custom.CustomMenuBindingFunction;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.menus.spells.GenericSpellButton;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KnownSpellsMenuFunction implements CustomMenuBindingFunction {
    /**
     * The config is accepted but not read; both constructors build the same function.
     */
    public KnownSpellsMenuFunction(MythicConfig config) {
    }

    public KnownSpellsMenuFunction() {
    }

    @Override
    public List<MenuData<?>> getButtons(PlayerData playerData) {
        final ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(playerData);
        Profile profile = profileWrapper.getActiveProfile().orElse(null);

        if (profile == null) {
            RPGLang.sendError(playerData.getEntity().getBukkitEntity(), RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return  Lists.newArrayList();
        }

        List<GenericSpellButton> knownSpells = Lists.newArrayList();
        // Active skills come from a map's values, one button per loaded skill.
        knownSpells.addAll(profile.getLoadedActiveSkills().values().stream()
                .map(s -> s.getSkill().getGenericButton())
                .toList()
        );

        // Passive skill map values are collections, so they are flattened before mapping to
        // buttons.
        ArrayList<GenericSpellButton> passiveSpells = new ArrayList<>(profile.getLoadedPassiveSkills()
                .values().stream()
                .flatMap(Collection::stream)
                .map(s -> s.getSkill().getGenericButton())
                .toList()
        );

        knownSpells.sort((s1, s2) -> s1.getSpell().getInternalName().compareToIgnoreCase(s2.getSpell().getInternalName()));

        // Passives are appended after the sorted actives, so they never mix into the active
        // ordering.
        if (!passiveSpells.isEmpty()) {
            passiveSpells.sort((s1, s2) -> s1.getSpell().getInternalName().compareToIgnoreCase(s2.getSpell().getInternalName()));
            knownSpells.addAll(passiveSpells);
        }

        return (List<MenuData<?>>) (List<?>) knownSpells;
    }
}
