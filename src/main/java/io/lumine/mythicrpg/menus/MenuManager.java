/*
 * Central menu module. The constructor registers custom button, menu-data and command functions
 * with the Mythic menu and skill systems, then loads. Each load creates the menus only on the
 * first call and reloads all of them every time. It then rebuilds the lookup of archetype, talent
 * and spell icons, and rebuilds the default talent icon template. Talent tooltip lore lines are
 * turned into talent-specific line objects according to their leading {token}.
 */
package io.lumine.mythicrpg.menus;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.menus.custom.icons.IconLoreTemplateLine;
import io.lumine.mythic.core.menus.custom.icons.IconTemplate;
import io.lumine.mythic.core.skills.commands.CommandSkillExecutor;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.menus.character.CharacterMenu;
import io.lumine.mythicrpg.menus.functions.buttons.ChooseArchetypeButtonFunction;
import io.lumine.mythicrpg.menus.functions.buttons.ResetPointTypeButtonFunction;
import io.lumine.mythicrpg.menus.functions.buttons.ResetTalentTreeButtonFunction;
import io.lumine.mythicrpg.menus.functions.buttons.TalentButtonFunction;
import io.lumine.mythicrpg.menus.functions.databinding.ChooseArchetypeMenuFunction;
import io.lumine.mythicrpg.menus.functions.databinding.KnownSpellsMenuFunction;
import io.lumine.mythicrpg.menus.profiles.ProfileDeleteMenu;
import io.lumine.mythicrpg.menus.profiles.ProfileSelectMenu;
import io.lumine.mythicrpg.menus.spells.SpellBindingsMenu;
import io.lumine.mythicrpg.menus.spells.SpellbookMenu;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentDescription;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentForgettableLine;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentLearnableOrUpgradeableLine;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentNextDescription;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentPointsNeededLine;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentSpellModifiers;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentUnlearnedLine;
import io.lumine.mythicrpg.menus.tooltips.talents.IconLoreTalentUpgradeableLine;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.commands.functions.ArchetypeCommandTabCompleter;
import io.lumine.mythicrpg.skills.commands.functions.ArchetypeGroupCommandTabCompleter;
import io.lumine.mythicrpg.skills.commands.functions.ChooseArchetypeCommandFunction;
import io.lumine.mythicrpg.skills.commands.functions.DivestTalentCommandFunction;
import io.lumine.mythicrpg.skills.commands.functions.InvestTalentCommandFunction;
import io.lumine.mythicrpg.skills.commands.functions.ListArchetypesCommandFunction;
import io.lumine.mythicrpg.skills.commands.functions.OpenTalentMenuFunction;
import io.lumine.mythicrpg.skills.commands.functions.ResetTalentTreeCommandFunction;
import io.lumine.mythicrpg.social.menus.FriendsMenu;
import io.lumine.mythicrpg.social.menus.PartyMenu;
import io.lumine.mythicrpg.waypoints.menus.WaystoneMenu;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.entity.Player;

public class MenuManager extends ReloadableModule<MythicRPG> {
    private MainMenu mainMenu;
    private CharacterMenu characterMenu;
    private SpellbookMenu spellbookMenu;
    private SpellBindingsMenu spellBindingsMenu;
    private WaystoneMenu waystoneMenu;
    private PartyMenu partyMenu;
    private FriendsMenu friendsMenu;
    private ProfileSelectMenu profileSelectMenu;
    private ProfileDeleteMenu profileDeleteMenu;

    private boolean firstLoad = true;
    /**
     * Maps keys such as "ARCHETYPE_Mage" to icons. It is cleared and refilled on every load. A
     * concurrent map rejects null keys and values, so a null icon makes put throw.
     */
    private Map<String, ItemFactory> customButtons = Maps.newConcurrentMap();
    /**
     * Rebuilt at the end of every load from the talent tree configuration.
     */
    private IconTemplate defaultTalentIcon;

    public MenuManager(MythicRPG plugin) {
        super(plugin, false);
        // Functions are registered before the first load, and load runs inside the constructor, so
        // menus exist as soon as the manager is built.
        registerCustomMenuFunctions();
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // The null check makes the menus get created only once. Later loads keep the same
        // instances and only reload them.
        if (mainMenu == null) {
            mainMenu = new MainMenu(plugin,this);
            spellbookMenu = new SpellbookMenu(plugin, this);
            spellBindingsMenu = new SpellBindingsMenu(plugin, this);
            waystoneMenu = new WaystoneMenu(plugin, this);
            partyMenu = new PartyMenu(plugin, this);
            friendsMenu = new FriendsMenu(plugin, this);
            profileSelectMenu = new ProfileSelectMenu(plugin, this);
            profileDeleteMenu = new ProfileDeleteMenu(plugin, this);
            firstLoad = false;
        }

        // Every menu is reloaded on each call, including the first, so each one reads its current
        // configuration.
        mainMenu.reload();
        spellbookMenu.reload();
        spellBindingsMenu.reload();
        waystoneMenu.reload();
        partyMenu.reload();
        friendsMenu.reload();
        profileSelectMenu.reload();
        profileDeleteMenu.reload();

        // Clearing first drops archetypes, talents or spells that were removed from the
        // configuration. A lookup made between the clear and the refill finds nothing.
        customButtons.clear();
        for (Archetype archetype : plugin.getArchetypeManager().getArchetypes().values()) {
            // For example, an archetype with internal name "Mage" is stored under
            // "ARCHETYPE_Mage". Keys are case-sensitive.
            customButtons.put("ARCHETYPE_" + archetype.getInternalName(), archetype.getIcon());
        }
        for (TalentTree talentTree : plugin.getTalentManager().getTalentTrees()) {
            for (Talent talent : talentTree.getTalents().values()) {
                // For example, talent "slash" in tree "combat" becomes "TALENT_combat_slash". A
                // later talent with the same key overwrites the earlier one.
                customButtons.put("TALENT_" + talentTree.getTreeId() + "_" + talent.getId(), talent.getTalentInvestmentIcon());
            }
        }
        // The SPELL_ prefix keeps spell keys apart from archetype and talent keys that share a
        // name.
        for (Spell spell : plugin.getSkillManager().getSkillList().values()) {
            customButtons.put("SPELL_" + spell.getInternalName(), spell.getIcon());
        }

        // Placed after the icon maps and reads the talent tree configuration scope, so that
        // configuration must already be loaded.
        this.defaultTalentIcon = createTalentLoreTemplate();
    }

    @Override
    public void unload() {

    }

    /**
     * An unknown key gives an empty Optional rather than null.
     */
    public Optional<ItemFactory> getSpecialButton(String key) {
        return Optional.ofNullable(customButtons.get(key));
    }

    public void openPartyMenu(Player player) {
        partyMenu.open(player);
    }

    public void openFriendsMenu(Player player) {
        friendsMenu.open(player);
    }

    /**
     * Each alias array registers one factory under both names, so a menu file can use either
     * spelling.
     */
    private void registerCustomMenuFunctions() {
        getPlugin().getMythic().getMenuManager().registerCustomButtonFunction(
                new String[]{"choose_archetype", "pick_archetype"},
                ChooseArchetypeButtonFunction::new
        );
        getPlugin().getMythic().getMenuManager().registerCustomButtonFunction(
                new String[]{"talent", "skill_tree"},
                TalentButtonFunction::new
        );
        getPlugin().getMythic().getMenuManager().registerCustomButtonFunction(
                new String[]{"reset_talent_tree", "talent_tree_reset"},
                ResetTalentTreeButtonFunction::new
        );
        getPlugin().getMythic().getMenuManager().registerCustomButtonFunction(
                new String[]{"reset_point_type", "point_type_reset"},
                ResetPointTypeButtonFunction::new
        );

        getPlugin().getMythic().getMenuManager().registerCustomMenuFunction(
                new String[]{"choose_archetype", "pick_archetype"},
                ChooseArchetypeMenuFunction::new
        );
        getPlugin().getMythic().getMenuManager().registerCustomMenuFunction(
                new String[]{"spells", "known_spells"},
                KnownSpellsMenuFunction::new
        );

        // Each factory builds a new function object with the plugin and the given argument every
        // time the command executor asks for one.
        CommandSkillExecutor commandExecutor = getPlugin().getMythic().getSkillManager().getCommandSkillExecutor();
        commandExecutor.registerCustomCommandFunction("opentalentmenu", (p) -> new OpenTalentMenuFunction(getPlugin(), p));
        commandExecutor.registerCustomCommandFunction("archetype_choose", (p) -> new ChooseArchetypeCommandFunction(getPlugin(), p));
        commandExecutor.registerCustomCommandFunction("archetype_list", (p) -> new ListArchetypesCommandFunction(getPlugin(), p));
        commandExecutor.registerCustomCommandFunction("talent_tree_reset", (p) -> new ResetTalentTreeCommandFunction(getPlugin(), p));
        commandExecutor.registerCustomCommandFunction("talent_invest", (p) -> new InvestTalentCommandFunction(getPlugin(), p));
        commandExecutor.registerCustomCommandFunction("talent_divest", (p) -> new DivestTalentCommandFunction(getPlugin(), p));

        // Tab completers are registered under keys that start with $, which keeps them apart from
        // the command function names.
        commandExecutor.registerCustomCommandTabCompleteFunction("$archetypes", (p) -> new ArchetypeCommandTabCompleter(getPlugin(), p));
        commandExecutor.registerCustomCommandTabCompleteFunction("$archetypegroups", (p) -> new ArchetypeGroupCommandTabCompleter(getPlugin(), p));
    }

    public IconTemplate createTalentLoreTemplate() {
        // Reads the nested section at Configuration.Talents.DefaultInvestmentButton. A missing
        // section reaches normalization as null and is passed on unchanged.
        return createTalentLoreTemplate(Scope.TALENT_TREES.getConfig().getNestedConfig("Configuration.Talents.DefaultInvestmentButton"));
    }

    public IconTemplate createTalentLoreTemplate(MythicConfig config) {
        config = normalizeTalentIconTemplateConfig(config);
        return new IconTemplate(config, this::parseTalentTooltipLore);
    }

    /**
     * A section is rewritten only if it has Tooltip but no Lore. For example, {Display:
     * "&aTalent", Tooltip: [a, b]} becomes {Display: "&aTalent", Lore: [a, b]}. Keys other than
     * Display are not carried over. Null, Lore-bearing or Tooltip-less sections are returned as
     * they are.
     */
    static MythicConfig normalizeTalentIconTemplateConfig(MythicConfig config) {
        if (config == null || config.isSet("Lore") || !config.isSet("Tooltip")) return config;
        Map<String, Object> normalized = new LinkedHashMap<>();
        if (config.isSet("Display")) normalized.put("Display", config.getString("Display"));
        normalized.put("Lore", config.getStringList("Tooltip"));
        return MythicConfigImpl.mapToConfig(normalized);
    }

    /**
     * Only the leading token is checked, and the first match wins. Description and spell-modifier
     * tokens are replaced by a line object that gets none of the remaining text. The other tokens
     * are stripped, and the rest goes to the line object, so "{forgettable}&7Click to forget"
     * gives IconLoreTalentForgettableLine("&7Click to forget").
     */
    private Optional<IconLoreTemplateLine> parseTalentTooltipLore(String line) {
        if (line.startsWith("{description_next}") || line.startsWith("{descriptionNext}")) {
            return Optional.of(new IconLoreTalentNextDescription());
        } else if (line.startsWith("{description}")) {
            return Optional.of(new IconLoreTalentDescription());
        } else if (line.startsWith("{spell_modifiers}") || line.startsWith("{spellModifiers}")) {
            return Optional.of(new IconLoreTalentSpellModifiers());
        }

        if (line.startsWith("{learnable}")) {
            line = line.substring("{learnable}".length());
            return Optional.of(new IconLoreTalentUnlearnedLine(line));
        } else if (line.startsWith("{learnable_or_upgradeable}") || line.startsWith("{learnableOrUpgradeable}")) {
            // Strips the length of whichever spelling matched, since the two tokens differ in
            // length.
            line = line.startsWith("{learnable_or_upgradeable}") ? line.substring("{learnable_or_upgradeable}".length()) : line.substring("{learnableOrUpgradeable}".length());
            return Optional.of(new IconLoreTalentLearnableOrUpgradeableLine(line));
        } else if (line.startsWith("{forgettable}")) {
            line = line.substring("{forgettable}".length());
            return Optional.of(new IconLoreTalentForgettableLine(line));
        } else if (line.startsWith("{upgradeable}")) {
            line = line.substring("{upgradeable}".length());
            return Optional.of(new IconLoreTalentUpgradeableLine(line));
        } else if (line.startsWith("{pointlocked}")) {
            line = line.substring("{pointlocked}".length());
            return Optional.of(new IconLoreTalentPointsNeededLine(line));
        }

        // Lines with no recognised leading token get no talent-specific handling from this parser.
        return Optional.empty();
    }

    public MainMenu getMainMenu() {
        return mainMenu;
    }

    public CharacterMenu getCharacterMenu() {
        return characterMenu;
    }

    public SpellbookMenu getSpellbookMenu() {
        return spellbookMenu;
    }

    public SpellBindingsMenu getSpellBindingsMenu() {
        return spellBindingsMenu;
    }

    public WaystoneMenu getWaystoneMenu() {
        return waystoneMenu;
    }

    public PartyMenu getPartyMenu() { return partyMenu; }

    public FriendsMenu getFriendsMenu() { return friendsMenu; }

    public ProfileSelectMenu getProfileSelectMenu() {
        return profileSelectMenu;
    }

    public ProfileDeleteMenu getProfileDeleteMenu() {
        return profileDeleteMenu;
    }

    /**
     * Holds the template built by the most recent load.
     */
    public IconTemplate getDefaultTalentIcon() {
        return defaultTalentIcon;
    }
}
