/*
 * Shared helpers for the spell placeholders, used in a fixed order. Each handler first gets the
 * online player's active profile, then the spell from the request arguments, and only then builds
 * the context used to evaluate cooldown or cost expressions. The class is final with a private
 * constructor, so only its static methods are used.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellPlaceholderContext;

import java.util.Arrays;
import java.util.Optional;

import org.bukkit.OfflinePlayer;

final class SpellPAPI {

	private SpellPAPI() {
	}

	static Optional<Profile> getProfile(OfflinePlayer player) {
		// An offline player has no Player object, so the result is empty and callers return a
		// blank string.
		if (player == null || player.getPlayer() == null) return Optional.empty();
		var profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player.getPlayer());
		if (profileWrapper == null) return Optional.empty();
		return profileWrapper.getActiveProfile();
	}

	/**
	 * idStart skips leading arguments that belong to the placeholder itself, such as the reagent
	 * id.
	 */
	static Optional<Spell> getSpell(String[] args, int idStart) {
		// Too few arguments leave no spell id, so the result is empty instead of joining an empty
		// range.
		if (args.length <= idStart) return Optional.empty();
		// Rejoins the arguments with underscores, so args {"fire","bolt"} with idStart 0 become
		// "fire_bolt".
		String spellId = String.join("_", Arrays.copyOfRange(args, idStart, args.length));
		return MythicRPG.inst().getSkillManager().getSkill(spellId);
	}

	static PlaceholderContext getContext(Profile profile, Spell spell) {
		var meta = new GenericPlaceholderMeta(profile.getPlayerData(), profile.getPlayerData().getEntity());
		var learnedSkill = profile.getCastableSpell(spell.getInternalName());
		// Uses the profile's castable copy of the spell when it has one, otherwise a new
		// SpellPlaceholderContext, so the "spell" metadata is always set.
		meta.setMetadata("spell", learnedSkill.isPresent() ? learnedSkill.get() : new SpellPlaceholderContext(spell, 1));
		return PlaceholderContext.builder().meta(meta).build();
	}
}
