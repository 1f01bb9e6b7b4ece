/*
 * Turns placed signs into spell-learning signs and handles their use. When a player with the admin
 * permission writes "[learn spell]" or "[learn skill]" on the first line and a known spell name on
 * the second, the first line is rewritten to a colored marker. The break handler then protects
 * signs bearing that marker, and right-clicking one teaches the named spell to the clicker's
 * active profile. The exact colored marker is what links sign creation to the later break and
 * click checks.
 */
package io.lumine.mythicrpg.skills.learning.signs;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellManager;
import io.lumine.mythicrpg.skills.SpellSource;

import java.util.Optional;

import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class SignManager extends ReloadableModule<MythicRPG> {

    /**
     * After creation, a sign is recognized only by exact equality with this colorized text, so a
     * sign whose first line was typed plainly is not treated as a learn sign.
     */
    private static final String SIGN_LEARN_TEXT = Text.colorizeLegacy("<light_purple>[<gold>Learn Spell<light_purple>]");
    private final SpellManager skillManager;

    public SignManager(MythicRPG plugin, SpellManager skillManager) {
        super(plugin, false);
        this.skillManager = skillManager;
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        Events.subscribe(SignChangeEvent.class).handler(event -> {
            // Matching is case-insensitive here, so both "[Learn Spell]" and "[LEARN SKILL]"
            // qualify; any other first line leaves the sign untouched.
            if(event.getLine(0) == null || !(event.getLine(0).equalsIgnoreCase("[learn spell]") || event.getLine(0).equalsIgnoreCase("[learn skill]"))) { return; }
            if(!event.getPlayer().hasPermission("mythicrpg.command.admin")) {
                event.setCancelled(true);
                CommandHelper.sendError(event.getPlayer(), "You do not have permission to create a spell sign.");
                return;
            }

            String strSkill = event.getLine(1);
            if(strSkill == null){
                event.setCancelled(true);
                CommandHelper.sendError(event.getPlayer(), "Line 2 must be a valid spell name.");
                return;
            }

            // Cancelling on an unknown name means the sign never receives the marker.
            Optional<Spell> skill = getPlugin().getSkillManager().getSkill(strSkill);
            if(skill.isEmpty()) {
                event.setCancelled(true);
                CommandHelper.sendError(event.getPlayer(), "The spell you entered was not found.");
                return;
            }
            // Only the first line is replaced; the spell name on line two is left as typed and is
            // what clicks look up later.
            event.setLine(0, SIGN_LEARN_TEXT);
            CommandHelper.sendSuccess(event.getPlayer(), "You created a spell sign!");


        }).bindWith(this);

        // Matching on a material name that contains SIGN covers every sign variant without listing
        // them; the block state is then cast to Sign.
        Events.subscribe(BlockBreakEvent.class).filter(event -> (event.getBlock().getType().toString().contains("SIGN"))).handler(event -> {
            Sign sign = (Sign)event.getBlock().getState();
            if(sign.getLine(0) != null && sign.getLine(0).equals(SIGN_LEARN_TEXT)) {
                if(!event.getPlayer().hasPermission("mythicrpg.command.admin")) {
                    event.setCancelled(true);
                    CommandHelper.sendError(event.getPlayer(), "You do not have permission to break this sign.");
                }
            }
        }).bindWith(this);

        // The main-hand filter keeps the handler from running twice, since Bukkit fires a separate
        // interact event for the off hand.
        Events.subscribe(PlayerInteractEvent.class).filter(event -> (event.getHand() == EquipmentSlot.HAND)).filter(event -> (event.getAction() == Action.RIGHT_CLICK_BLOCK)).filter(event -> (event.getClickedBlock().getType().toString().contains("SIGN"))).handler(event -> {
            Player player = event.getPlayer();
            Sign sign = (Sign)event.getClickedBlock().getState();
            if(sign.getLine(0) != null && sign.getLine(0).equals(SIGN_LEARN_TEXT)) {
                String strSkill = sign.getLine(1);
                if(strSkill == null) {
                    event.setCancelled(true);
                    Text.sendMessage(player, "<gray><italicized>The runes on the sign are no longer legible...");
                    return;
                }
                Optional<Spell> skill = skillManager.getSkill(strSkill);
                if(skill.isEmpty()) {
                    event.setCancelled(true);
                    Text.sendMessage(player, "<gray><italicized>The runes on the sign are no longer legible...");
                    return;
                }
                ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player);
                if(profileWrapper.getActiveProfile().isEmpty()) {
                    io.lumine.mythic.bukkit.commands.CommandHelper.sendEditorMessage(player, "No profile currently loaded.");
                    return;
                }

                Profile profile = profileWrapper.getActiveProfile().get();
                // The learned-spells map is checked using the name exactly as written on the sign,
                // before any requirement check.
                if(profile.getLearnedSkills().containsKey(strSkill)) {
                    Text.sendMessage(player, "<gray><italicized>You already know that spell.");
                    return;
                }
                // A false result from learnSpell is reported as unmet requirements; on success, no
                // message is sent from here.
                if(!profile.learnSpell(skill.get(), SpellSource.SIGN, null)) {
                    CommandHelper.sendError(event.getPlayer(), "You do not meet the requirements to learn that spell.");
                }
            }

        }).bindWith(this);







    }

    @Override
    public void unload() {

    }

}
