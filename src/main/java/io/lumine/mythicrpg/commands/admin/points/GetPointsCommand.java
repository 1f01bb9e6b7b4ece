/*
 * Reports a player's figures for one point type: available, total earned and spent, followed by an
 * earned breakdown and a spent breakdown. onCommand gathers the raw numbers from the active
 * Profile and hands them to the static format helpers. It passes them lambdas that turn archetype,
 * talent tree and talent ids into display names through the plugin's managers. The helpers fall
 * back to the raw id, or an "Unknown" label, when a name cannot be resolved, and the finished
 * lines go out in one sendCommandMessage call.
 */
package io.lumine.mythicrpg.commands.admin.points;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfilePointData;
import io.lumine.mythicrpg.profiles.ProfilePointSpendAllocation;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GetPointsCommand extends Command<MythicRPG> {
	/**
	 * Label for the count from ProfilePointData.getEarnedPoints(), shown as the first line of the
	 * earned breakdown.
	 */
	static final String SEMI_PERMANENT_SOURCE_LABEL = "Semi-permanent (admin/mechanics/etc.)";
	/**
	 * Label for the remainder when the total spent exceeds the sum of the listed allocations.
	 */
	static final String UNATTRIBUTED_SPEND_LABEL = "Unattributed / Unknown";

	public GetPointsCommand(Command<MythicRPG> parent) {
		super(parent);
	}

	@Override
	public boolean onCommand(CommandSender sender, String[] args) {
		if (args.length < 2) {
			CommandHelper.sendError(sender, "/rpg points get [player] [type]<gray>- <white>Get a players specified point count.");
			return true;
		}

		Player player = Bukkit.getPlayer(args[0]);
		if (player == null) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
			return true;
		}

		ProfileWrapper profileWrapper = getPlugin().getProfileManager().getProfile(player);
		if (profileWrapper.getActiveProfile().isEmpty()) {
			RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
			return true;
		}

		Profile profile = profileWrapper.getActiveProfile().get();
		if (args.length > 1) {
			Optional<PointType> maybePoint = getPlugin().getAttributePointManager().getPointType(args[1]);
			if (maybePoint.isEmpty()) {
				CommandHelper.sendError(sender, "Point type not found.");
				return true;
			}

			PointType pointType = maybePoint.get();
			String pointDisplayName = pointType.getDisplayName();

			int availablePoints = profile.getPoints(pointType);
			int earnedPoints = profile.getTotalEarnedPoints(pointType);
			int spentPoints = profile.getSpentPoints(pointType);
			// A profile with no data for this type gets a fresh ProfilePointData, so
			// formatEarnedBreakdown receives an object instead of an Optional.
			ProfilePointData pointData = profile.getPointData(pointType).orElseGet(ProfilePointData::new);
			List<ProfilePointSpendAllocation> spentAllocations = profile.getSpentPointAllocations(pointType);

			ArrayList<String> response = new ArrayList<>();
			response.add(ChatColor.AQUA + pointDisplayName + ChatColor.GRAY + " Available: " + ChatColor.GOLD + availablePoints);
			response.add(ChatColor.AQUA + pointDisplayName + ChatColor.GRAY + " Earned: " + ChatColor.GOLD + earnedPoints +
					ChatColor.GRAY + " Spent: " + ChatColor.GOLD + spentPoints);
			// An archetype id with no registered archetype falls back to the id itself as its
			// label.
			response.addAll(formatEarnedBreakdown(pointData, archetypeId -> getPlugin().getArchetypeManager().getArchetype(archetypeId)
					.map(Archetype::getDisplayName)
					.orElse(archetypeId)));
			// Both resolvers here are keyed by talent tree id. A missing tree, or a talent absent
			// from the tree's map (get returns null, so the Optional becomes empty), falls back to
			// the raw id.
			response.addAll(formatSpentBreakdown(
					spentPoints,
					spentAllocations,
					talentTreeId -> getPlugin().getTalentManager().getTalentTree(talentTreeId)
							.map(TalentTree::getDisplayName)
							.orElse(talentTreeId),
					(talentTreeId, talentId) -> getPlugin().getTalentManager().getTalentTree(talentTreeId)
							.map(talentTree -> talentTree.getTalents().get(talentId))
							.map(talent -> talent.getDisplayName())
							.orElse(talentId)
			));

			CommandHelper.sendCommandMessage(sender, response.toArray(String[]::new));
		}

		return true;
	}

	/**
	 * Builds the earned lines: a heading, the semi-permanent count (printed even when zero), then
	 * one line per archetype with a positive count, sorted by resolved label ignoring case. Null
	 * and zero values are dropped, so a map of {warrior=5, mage=0} yields just one archetype line.
	 */
	static List<String> formatEarnedBreakdown(ProfilePointData pointData, Function<String, String> archetypeLabelResolver) {
		ArrayList<String> response = new ArrayList<>();
		response.add(ChatColor.GRAY + "Earned Breakdown:");
		response.add(ChatColor.DARK_GRAY + "- " + ChatColor.AQUA + SEMI_PERMANENT_SOURCE_LABEL +
				ChatColor.GRAY + ": " + ChatColor.GOLD + pointData.getEarnedPoints());

		pointData.getEarnedFromArchetypes().entrySet().stream()
				.filter(entry -> entry.getValue() != null && entry.getValue() > 0)
				.map(entry -> Map.entry(resolveArchetypeSourceLabel(entry.getKey(), archetypeLabelResolver), entry.getValue()))
				.sorted(Comparator.comparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
				.forEach(entry -> response.add(ChatColor.DARK_GRAY + "- " + ChatColor.AQUA + entry.getKey() +
						ChatColor.GRAY + ": " + ChatColor.GOLD + entry.getValue()));

		return response;
	}

	/**
	 * Builds the spent lines from the profile's total spent and its per-talent allocations: each
	 * positive allocation, then any unattributed remainder. A null collection counts as empty, and
	 * null or non-positive allocations are dropped before sorting by tree label, then by talent
	 * label, both ignoring case.
	 */
	static List<String> formatSpentBreakdown(int totalSpent,
	                                         Collection<ProfilePointSpendAllocation> spentAllocations,
	                                         Function<String, String> archetypeLabelResolver,
	                                         java.util.function.BiFunction<String, String, String> talentLabelResolver) {
		ArrayList<String> response = new ArrayList<>();
		response.add(ChatColor.GRAY + "Spent Breakdown:");

		List<ProfilePointSpendAllocation> allocations = spentAllocations == null
				? List.of()
				: spentAllocations.stream()
				.filter(allocation -> allocation != null && allocation.spentPoints() > 0)
				.sorted(Comparator.comparing((ProfilePointSpendAllocation allocation) -> resolveArchetypeSourceLabel(allocation.talentTreeId(), archetypeLabelResolver),
								String.CASE_INSENSITIVE_ORDER)
						.thenComparing(allocation -> resolveTalentLabel(
								allocation.talentTreeId(),
								allocation.talentId(),
								talentLabelResolver), String.CASE_INSENSITIVE_ORDER))
				.toList();

		// The placeholder appears only when nothing was spent and nothing is listed; a positive
		// total with no allocations falls through and is reported entirely as unattributed.
		if (totalSpent <= 0 && allocations.isEmpty()) {
			response.add(ChatColor.DARK_GRAY + "- " + ChatColor.GRAY + "No spent points");
			return response;
		}

		int knownSpent = 0;
		for (ProfilePointSpendAllocation allocation : allocations) {
			knownSpent += allocation.spentPoints();
			String archetypeLabel = resolveArchetypeSourceLabel(allocation.talentTreeId(), archetypeLabelResolver);
			String talentLabel = resolveTalentLabel(allocation.talentTreeId(), allocation.talentId(), talentLabelResolver);
			// The singular form is used only for exactly one rank; 0 or 2 ranks both print
			// "ranks".
			String rankLabel = allocation.investedRanks() == 1 ? "rank" : "ranks";
			response.add(ChatColor.DARK_GRAY + "- " + ChatColor.AQUA + archetypeLabel +
					ChatColor.GRAY + " / " + ChatColor.AQUA + talentLabel +
					ChatColor.GRAY + ": " + ChatColor.GOLD + allocation.spentPoints() +
					ChatColor.GRAY + " (" + allocation.investedRanks() + " " + rankLabel + ")");
		}

		// Math.max clamps the remainder at zero. For example, a total of 10 with allocations 4 and
		// 3 gives 3 unattributed, while a total of 5 with the same allocations prints no remainder
		// line.
		int unattributedSpent = Math.max(0, totalSpent - knownSpent);
		if (unattributedSpent > 0) {
			response.add(ChatColor.DARK_GRAY + "- " + ChatColor.AQUA + UNATTRIBUTED_SPEND_LABEL +
					ChatColor.GRAY + ": " + ChatColor.GOLD + unattributedSpent);
		}

		return response;
	}

	/**
	 * Returns "Unknown Archetype" for a null or blank id. Otherwise it returns the resolver's
	 * answer, falling back to the id when the resolver is null or returns null or blank.
	 */
	private static String resolveArchetypeSourceLabel(String archetypeId, Function<String, String> archetypeLabelResolver) {
		if (archetypeId == null || archetypeId.isBlank()) {
			return "Unknown Archetype";
		}

		String resolved = archetypeLabelResolver == null ? null : archetypeLabelResolver.apply(archetypeId);
		if (resolved == null || resolved.isBlank()) {
			return archetypeId;
		}

		return resolved;
	}

	/**
	 * Uses the same fallback order as the archetype label but is keyed on talentId; the first
	 * argument is only passed through to the resolver, and onCommand supplies a talent tree id
	 * there.
	 */
	private static String resolveTalentLabel(String archetypeId,
	                                         String talentId,
	                                         java.util.function.BiFunction<String, String, String> talentLabelResolver) {
		if (talentId == null || talentId.isBlank()) {
			return "Unknown Talent";
		}

		String resolved = talentLabelResolver == null ? null : talentLabelResolver.apply(archetypeId, talentId);
		if (resolved == null || resolved.isBlank()) {
			return talentId;
		}

		return resolved;
	}

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2);
        }
        if (args.length == 2) {
            return CollectionUtils.filterMatches(args[1], getPlugin().getAttributePointManager().getPointTypeNames(), 2);
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "get";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"info", "points", "g"};
    }
}
