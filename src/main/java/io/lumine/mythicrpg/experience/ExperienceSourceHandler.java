package io.lumine.mythicrpg.experience;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.social.SharedExperienceMode;
import io.lumine.mythicrpg.social.SocialConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.entity.Player;

public abstract class ExperienceSourceHandler {
	@Getter
	private final ExperienceManager manager;
	@Getter
	private final ExperienceSourceGroup group;
	private final List<SkillCondition> conditions = new ArrayList<>();
	private final List<SkillCondition> triggerConditions = new ArrayList<>();

	/** Guards against re-entrant party sharing while donor experience is forwarded. */
	private static final ThreadLocal<Boolean> SHARING = ThreadLocal.withInitial(() -> false);

	public ExperienceSourceHandler(ExperienceManager manager, ExperienceSourceGroup group, Map<?, ?> config) {
		this.manager = manager;
		this.group = group;
		// A line that resolves to InvalidCondition is left out, so a misspelled condition is
		// ignored rather than blocking every grant.
		for (String line : ExperienceSourceConfig.getStringList(config, "Conditions")) {
			SkillCondition resolved = MythicBukkit.inst().getSkillManager().getCondition(MythicLineConfigImpl.unparseBlock(line));
			if (!(resolved instanceof InvalidCondition)) {
				this.conditions.add(resolved);
			}
		}
		for (String line : ExperienceSourceConfig.getStringList(config, "TriggerConditions")) {
			SkillCondition resolved = MythicBukkit.inst().getSkillManager().getCondition(MythicLineConfigImpl.unparseBlock(line));
			if (!(resolved instanceof InvalidCondition)) {
				this.triggerConditions.add(resolved);
			}
		}
	}

	/**
	 * Evaluates this source's caster and trigger conditions for the given profile.
	 *
	 * @param profile the profile the experience would be granted to
	 * @return whether the experience source should be active
	 */
	protected boolean passesConditions(Profile profile) {
		// With no conditions the profile is never inspected, so even a null profile passes.
		if (this.conditions.isEmpty() && this.triggerConditions.isEmpty()) {
			return true;
		}
		if (profile == null || profile.getPlayerData() == null) {
			return false;
		}
		PlayerData playerData = profile.getPlayerData();
		// Both lists are checked against one metadata built with the DEFAULT trigger, with the
		// player's entity as caster. The first failing condition ends the check.
		SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.DEFAULT, playerData, playerData.getEntity());
		for (SkillCondition condition : this.conditions) {
			if (!condition.evaluateCaster(meta)) {
				return false;
			}
		}
		for (SkillCondition condition : this.triggerConditions) {
			if (!condition.evaluateTrigger(meta)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Grants experience to a profile.
	 * @param profile the profile receiving the experience
	 * @param amount the amount of experience received
	 */
	protected void grant(Profile profile, double amount) {
		// Zero, negative, NaN and infinite amounts are dropped before any condition runs or
		// anything is shared.
		if (profile == null || Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0D) {
			return;
		}
		if (!passesConditions(profile)) {
			return;
		}
		// Conditions are checked only for the earner. Party members receive their share without
		// their own conditions being evaluated.
		profile.gainExperience(this.group, shareWithParty(profile, amount));
	}

	/**
	 * Whether experience gained through this handler should be shared with the donor's party.
	 */
	protected boolean isExperienceShareable() {
		return false;
	}

	/**
	 * When this source is shareable, forwards a share of {@code earned} experience to each online
	 * party member within {@link SocialConfiguration#getSharedExperienceRadius()}. Shared experience
	 * cannot cascade further.
	 *
	 * @param donor  the profile that earned the experience
	 * @param earned the amount the donor earned
	 * @return the amount the donor should still receive (may be reduced when splitting)
	 */
	private double shareWithParty(Profile donor, double earned) {
		// SHARING is true while shares are handed out on this thread. A grant reached from inside
		// gainExperience therefore keeps its full amount and shares nothing further.
		if (SHARING.get() || !isExperienceShareable()) {
			return earned;
		}
		MythicRPG plugin = this.manager.getPlugin();
		SocialConfiguration config = plugin.getSocialConfiguration();
		if (!config.isSharedExperienceEnabled()) {
			return earned;
		}
		Player donorPlayer = donor.getPlayer();
		if (donorPlayer == null) {
			return earned;
		}
		List<Player> partyMembers = plugin.getPartyProvider().getOnlineMembers(donorPlayer.getUniqueId());
		if (partyMembers.isEmpty()) {
			return earned;
		}
		// A radius of zero or less means no distance or world limit.
		int radius = config.getSharedExperienceRadius();
		List<Profile> recipients = new ArrayList<>();
		for (Player member : partyMembers) {
			// The donor is skipped by UUID in case the provider lists them among their own party
			// members.
			if (member.getUniqueId().equals(donorPlayer.getUniqueId())) {
				continue;
			}
			if (!withinRadius(donorPlayer, member, radius)) {
				continue;
			}
			ProfileWrapper wrapper = plugin.getProfileManager().getProfile(member);
			if (wrapper == null) {
				continue;
			}
			Optional<Profile> memberProfile = wrapper.getActiveProfile();
			memberProfile.ifPresent(recipients::add);
		}
		if (recipients.isEmpty()) {
			return earned;
		}
		boolean split = config.getSharedExperienceMode() == SharedExperienceMode.SPLIT;
		// With earned 90 and two recipients, SPLIT gives each recipient 30 and the donor 30.
		// Otherwise, with a multiplier of 0.5, each recipient gets 45 and the donor keeps 90.
		double shareAmount = split
				? earned / (recipients.size() + 1)
				: earned * config.getSharedExperienceMultiplier();
		// The flag is reset in finally, so an exception from a recipient cannot leave sharing off
		// for later grants on this thread.
		SHARING.set(true);
		try {
			for (Profile recipient : recipients) {
				recipient.gainExperience(this.group, shareAmount);
			}
		} finally {
			SHARING.set(false);
		}
		return split ? earned / (recipients.size() + 1) : earned;
	}

	private static boolean withinRadius(Player donor, Player member, int radius) {
		if (radius <= 0) {
			return true;
		}
		if (!member.getWorld().equals(donor.getWorld())) {
			return false;
		}
		// Comparing squared distances avoids a square root. The double cast keeps radius * radius
		// from overflowing int for large radii.
		return member.getLocation().distanceSquared(donor.getLocation()) <= (double) radius * radius;
	}
}
