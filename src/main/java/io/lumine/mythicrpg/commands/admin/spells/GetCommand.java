/*
 * Admin subcommand that lists every spell an online player's active profile has learned, with one
 * chat line per spell. onCommand finds the player and the active profile. It then passes the
 * learned-skills map and a lookup from spell id to display name to formatSpellLines, which sorts
 * the entries and builds each line through formatSpellLine, formatSources and formatSource. The
 * formatting methods are static and take the name lookup as a function, so they read no plugin
 * state. Tab completion offers online player names for the first argument only.
 */
package io.lumine.mythicrpg.commands.admin.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.skills.Spell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class GetCommand extends Command<MythicRPG> {

    /**
     * Text of the single placeholder line returned when the profile has learned nothing.
     */
    static final String NO_SPELLS_LABEL = "No known spells";

    public GetCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.admin";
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
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            CommandHelper.sendError(sender, "/mythicrpg spells get <player>");
            return true;
        }

        // Bukkit.getPlayer matches online players only, so an offline name ends here with the
        // not-found error.
        var player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        var profileWrapper = getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }
        // The emptiness check above guarantees that a profile is present here.
        var profile = profileWrapper.getActiveProfile().get();

        // The resolver gives the skill's display name, or null when the skill manager has no skill
        // for that id; resolveSpellLabel then falls back to the raw id.
        var spellLines = formatSpellLines(
                profile.getLearnedSkills(),
                spellId -> getPlugin().getSkillManager().getSkill(spellId)
                        .map(Spell::getDisplayName)
                        .orElse(null)
        );

        CommandHelper.sendCommandHeader(sender);
        sender.sendMessage(ChatColor.GOLD + "Known spells for " + ChatColor.GREEN + profileWrapper.getName() + ChatColor.GRAY + ":");
        spellLines.forEach(sender::sendMessage);
        CommandHelper.sendCommandFooter(sender);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            var players = Bukkit.getOnlinePlayers()
                    .stream()
                    .map(Player::getName)
                    .collect(Collectors.toList());
            // copyPartialMatches keeps the names that start with the typed text, ignoring case, so
            // "st" matches "Steve".
            return StringUtil.copyPartialMatches(args[0], players, new ArrayList<>());
        }
        return List.of();
    }

    static List<String> formatSpellLines(Map<String, ProfileSpellData> learnedSkills,
                                         Function<String, String> spellDisplayResolver) {
        // An empty map gives one placeholder line rather than an empty list, so something is
        // always printed between the header and the footer.
        if (learnedSkills.isEmpty()) {
            return List.of(ChatColor.DARK_GRAY + "- " + ChatColor.GRAY + NO_SPELLS_LABEL);
        }

        // Sorts by the resolved label ignoring case, with the id as tiebreaker. For example, id
        // a_ice labelled "frost" and id b_fire labelled "Fireball" come out Fireball first, then
        // frost. Two ids that share one label fall back to id order. The comparator and
        // formatSpellLine each resolve the label, so the resolver runs several times per entry.
        return learnedSkills.entrySet()
                .stream()
                .sorted(Comparator
                        .comparing((Map.Entry<String, ProfileSpellData> entry) -> resolveSpellLabel(
                                entry.getKey(),
                                spellDisplayResolver
                        ), String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                .map(entry -> formatSpellLine(entry.getKey(), entry.getValue(), spellDisplayResolver))
                .toList();
    }

    static String formatSpellLine(String spellId,
                                  ProfileSpellData spellData,
                                  Function<String, String> spellDisplayResolver) {
        var spellLabel = resolveSpellLabel(spellId, spellDisplayResolver);
        // Builds a line such as "- Fireball (fireball): Level 3 | Sources: ..." with a colour code
        // before each part.
        return ChatColor.DARK_GRAY + "- "
                + ChatColor.AQUA + spellLabel
                + ChatColor.GRAY + " (" + ChatColor.WHITE + spellId + ChatColor.GRAY + ")"
                + ChatColor.GRAY + ": Level " + ChatColor.GOLD + spellData.getLevel()
                + ChatColor.GRAY + " | Sources: " + ChatColor.WHITE + formatSources(spellData.getSources());
    }

    static String formatSources(Collection<ProfileSpellData.SpellSourceData> sources) {
        // Orders sources by enum constant name, case-sensitive, then by source data ignoring case
        // with null treated as empty, then by level ascending. Entries are joined with a grey
        // comma, and each following entry is reset to white.
        return sources.stream()
                .sorted(Comparator.comparing((ProfileSpellData.SpellSourceData source) -> source.getSource().name())
                        .thenComparing(source -> Optional.ofNullable(source.getSourceData()).orElse(""), String.CASE_INSENSITIVE_ORDER)
                        .thenComparingInt(ProfileSpellData.SpellSourceData::getLevel))
                .map(GetCommand::formatSource)
                .collect(Collectors.joining(ChatColor.GRAY + ", " + ChatColor.WHITE));
    }

    private static String formatSource(ProfileSpellData.SpellSourceData source) {
        var sourceName = source.getSource().name();
        var sourceData = source.getSourceData();
        // Null or blank data drops the brackets: ADMIN with no data at level 2 gives "ADMIN (Level
        // 2)", and with data Console it gives "ADMIN[Console] (Level 2)".
        if (sourceData == null || sourceData.isBlank()) {
            return sourceName + " (Level " + source.getLevel() + ")";
        }
        return sourceName + "[" + sourceData + "] (Level " + source.getLevel() + ")";
    }

    private static String resolveSpellLabel(String spellId, Function<String, String> spellDisplayResolver) {
        // Returns the spell id when the resolver gives null or only whitespace, so an unknown or
        // unnamed skill still shows a label.
        return Optional.ofNullable(spellDisplayResolver.apply(spellId))
                .filter(label -> !label.isBlank())
                .orElse(spellId);
    }
}
