/*
 * Answers a PlaceholderAPI request for a spell's full cooldown length. SpellPAPI supplies the
 * player's active profile, the spell named by the arguments and a placeholder context. The skill's
 * cooldown expression is evaluated against that context, and its seconds are returned rounded.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;

import java.util.Optional;

import org.bukkit.OfflinePlayer;

// spell_cooldown_max_<spellid>
@MythicPAPIPlaceholder( placeholder = { "spell_cooldown_max" } )
public class SpellCooldownMaxPlaceholder extends PAPIPlaceholder<MythicRPG> {

	public SpellCooldownMaxPlaceholder(MythicRPG plugin) {
		super(plugin);
	}

	@Override
	public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
		Optional<Profile> maybeProfile = SpellPAPI.getProfile(player);
		// Players without an active profile get a blank string, not an error message.
		if (maybeProfile.isEmpty()) return "";

		Optional<Spell> maybeSpell = SpellPAPI.getSpell(args, 0);
		if (maybeSpell.isEmpty()) return "[Invalid Spell]";

		Spell spell = maybeSpell.get();
		var cd = spell.getMythicSkill().getCooldown();
		// A skill with no cooldown configured reports "0" and skips building a context.
		if (cd == null) return "0";
		var context = SpellPAPI.getContext(maybeProfile.get(), spell);
		return String.valueOf(Numbers.round((cd.get(context)).getSeconds()));
	}
}
