/*
 * Holds the per-viewer state shared by the spellbook and bindings menus: the player, the active
 * profile captured at construction, a text filter, a group filter and a passives flag. Menus pass
 * the same instance between each other, so a filter set in the spellbook survives a trip to the
 * bindings menu and back through openMenu.
 */
package io.lumine.mythicrpg.menus.spells;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.entity.Player;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SpellbookMenuContext {
    private final Player player;
    private final Profile profile;
    private String filter;
    private ArchetypeGroup groupFilter;
    private boolean showPassives;

    public SpellbookMenuContext(Player player) {
        filter = "";
        groupFilter = null;
        showPassives = true;
        this.player = player;

        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player);
        // With no active profile the context is still created, but with a null profile, so
        // consumers such as getCaster and the buttons' level lookups must handle null.
        if (profileWrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendEditorMessage(player, "No profile currently loaded.");
            this.profile = null;
            return;
        }
        profile = profileWrapper.getActiveProfile().get();
    }

    public SkillCaster getCaster() {
        return profile == null ? null : profile.getPlayerData();
    }

    public boolean hasFilter() {
        // A null or empty filter means no filtering; clearFilter resets it to "" instead of null.
        return filter != null && !filter.isEmpty();
    }

    public void clearFilter() {
        this.filter = "";
    }

    public boolean hasGroupFilter() {
        return groupFilter != null;
    }

    public void clearGroupFilter() {
        this.groupFilter = null;
    }

    /**
     * Reopens the spellbook with this same instance, which keeps its filter and captured profile
     * instead of starting a new context.
     */
    public void openMenu() {
        MythicRPG.inst().getMenuManager().getSpellbookMenu().open(player, this);
    }
}
