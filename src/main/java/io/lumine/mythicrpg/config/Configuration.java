/*
 * Loads and exposes the plugin's settings for profiles, storage, quick casting, click combos,
 * cast-time display, archetype group swap rules and death control. Settings come from two sources.
 * The static Property constants are read from the RPG scope each time their getter runs, with this
 * object passed as the holder. The other fields are cached copies of values read from the spells
 * config, the archetypes config and config-rpg.yml by three private loaders. The constructor sets
 * the language and then calls load, which generates default files, resets the icon model counter
 * and runs the three loaders; reloadConfiguration reruns only the language reload and the three
 * loaders.
 */
package io.lumine.mythicrpg.config;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDuration;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.EnumProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.SqlCredentialsProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.storage.sql.SqlCredentials;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.ArchetypeGroupSettings;
import io.lumine.mythicrpg.archetypes.SwapLevelMode;
import io.lumine.mythicrpg.archetypes.SwapRules;
import io.lumine.mythicrpg.death.DeathRules;
import io.lumine.mythicrpg.death.DeathRulesLoader;
import io.lumine.mythicrpg.death.Graveyard;
import io.lumine.mythicrpg.death.GraveyardLoader;
import io.lumine.mythicrpg.profiles.casting.CastStatModifier;
import io.lumine.mythicrpg.profiles.casting.QuickCastActivator;
import io.lumine.mythicrpg.profiles.casting.QuickCastDisplayLocation;
import io.lumine.mythicrpg.profiles.casting.QuickCastMethod;
import io.lumine.mythicrpg.profiles.casting.SpellCastOptions;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboMode;
import io.lumine.mythicrpg.profiles.variables.VariableStorage;
import io.lumine.mythicrpg.storage.StorageDriver;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Acts as the property holder for its own static Property constants, so each of their getters
 * passes this instance to read the current value.
 */
public class Configuration
extends ReloadableModule<MythicRPG>
implements PropertyHolder {
    private static final String CAST_TIME_DEFAULTS_PATH = "Configuration.Casting.CastTime.Defaults";
    /**
     * Each constant pairs a scope, a config path and a default; nothing is cached, so a getter
     * reflects whatever the RPG scope config holds at the moment it is called.
     */
    private static final BooleanProp COMMAND_FEEDBACK = Property.Boolean(Scope.RPG, "Configuration.CommandFeedback", true);
    private static final EnumProp<StorageDriver> STORAGE_DRIVER = Property.Enum(Scope.RPG, StorageDriver.class, "Storage.Driver", StorageDriver.JSON);
    private static final SqlCredentialsProp SQL_CREDENTIALS = Property.SqlCredentials(Scope.RPG, "Storage");
    private static final IntProp MAX_PROFILES = Property.Int(Scope.RPG, "Profiles.MaxProfiles", 1);
    private static final BooleanProp AUTO_CREATE_FIRST_PROFILE = Property.Boolean(Scope.RPG, "Profiles.AutoCreateFirstProfile", true);
    /**
     * Profile loading falls back to LOAD_LAST when the path is absent.
     */
    private static final EnumProp<ProfileLoadingStrategy> PROFILE_LOADING = Property.Enum(Scope.RPG, ProfileLoadingStrategy.class, "Profiles.ProfileLoading", ProfileLoadingStrategy.LOAD_LAST);
    private static final StringProp PROFILE_SELECT_MENU = Property.String(Scope.RPG, "Profiles.ProfileSelectionMenu", "profile_select");
    /**
     * Read directly by getSaveArchetypeDataOnSwitch, and also by loadArchetypeGroupSettings to
     * choose the level mode when no default swap rule is configured.
     */
    private static final BooleanProp SAVE_ARCHETYPE_DATA_ON_SWITCH = Property.Boolean(Scope.RPG, "Profiles.SaveArchetypeDataOnSwitch", false);
    private static final BooleanProp SAVE_INVENTORY_PER_PROFILE = Property.Boolean(Scope.RPG, "Profiles.SaveInventoryPerProfile", false);
    private static final BooleanProp SAVE_BALANCE_PER_PROFILE = Property.Boolean(Scope.RPG, "Profiles.SaveBalancePerProfile", false);
    private static final BooleanProp SAVE_VARIABLES_PER_PROFILE = Property.Boolean(Scope.RPG, "Profiles.SaveVariablesPerProfile", false);
    /**
     * Defaults to an empty list when no account variables are configured.
     */
    private static final StringListProp ACCOUNT_VARIABLES = Property.StringList(Scope.RPG, "Profiles.AccountVariables", List.of());
    private static final EnumProp<VariableStorage> VARIABLE_STORAGE = Property.Enum(Scope.RPG, VariableStorage.class, "Profiles.VariableStorage", VariableStorage.SQLITE);
    private static final BooleanProp DEATH_CONTROL_ENABLED = Property.Boolean(Scope.RPG, "Profiles.DeathControl.Enabled", true);
    private static final BooleanProp WAYSTONES_ENABLED = Property.Boolean(Scope.RPG, "Waystones.Enabled", true);
    /**
     * The getter clamps this to zero or more, so a configured -3 is returned as 0.
     */
    private static final IntProp AUTOSAVE_MINUTES = Property.Int(Scope.RPG, "Profiles.AutosaveMinutes", 5);
    private static final BooleanProp VANILLA_XP_BAR_ENABLED = Property.Boolean(Scope.RPG, "Experience.VanillaExperienceBar.Enabled", false);
    private static final StringProp VANILLA_XP_BAR_GROUP = Property.String(Scope.RPG, "Experience.VanillaExperienceBar.Group", "");
    /**
     * The getter clamps this to at least one tick, so a configured 0 is returned as 1.
     */
    private static final IntProp VANILLA_XP_BAR_INTERVAL = Property.Int(Scope.RPG, "Experience.VanillaExperienceBar.UpdateIntervalTicks", 10);
    private final String propertyNode = "Configuration";
    /**
     * Material and first model number for generated spell icons; neither value is assigned
     * anywhere else in this class.
     */
    private Material spellIconGenerationMaterial = Material.PAPER;
    private int spellIconGenerationStartingModel = 88000000;
    /**
     * Next model number to hand out; load resets it to the starting model and each
     * getSpellIconGenerationModel call advances it by one.
     */
    private int spellIconGenerationModel;
    /**
     * The initial values of these casting fields match the defaults passed in
     * loadSpellsConfiguration, so they are correct even before that loader runs and it replaces
     * every one of them.
     */
    private QuickCastDisplayLocation quickCastDisplayLocation = QuickCastDisplayLocation.ACTION_MESSAGE;
    private int quickCastDisplayUpdateIntervalTicks = 10;
    private String quickCastDisplayPrefix = "<gray>[</gray>";
    private String quickCastDisplaySuffix = "<gray>]</gray>";
    private String quickCastDisplaySeparator = " ";
    private String quickCastDisplayHudLayout = "casting_layout";
    private QuickCastMethod quickCastMethod = QuickCastMethod.NONE;
    private QuickCastActivator quickCastActivator = QuickCastActivator.NONE;
    private List<String> quickCastActivationSkills = List.of();
    private int quickCastBindableSlots = 5;
    private boolean quickCastPlayerBindings = true;
    private boolean quickCastDisableWhileSneaking = false;
    private boolean quickCastHotBarSingleCast = true;
    private boolean quickCastHotBarOffsetKeys = false;
    private boolean quickCastHotBarUseIcons = false;
    private ClickComboMode clickComboMode = ClickComboMode.SLOTS;
    private QuickCastActivator clickComboActivator = QuickCastActivator.SWAP_HANDS;
    private boolean clickComboToggleActivatorCancels = true;
    private boolean clickComboRequireSneakForInputs = false;
    private boolean clickComboCancelVanillaActions = true;
    private boolean clickComboDisableOnInvalidCombo = true;
    private boolean clickComboKeepSessionOpen = false;
    private boolean clickComboAllowInvalidCombos = false;
    private boolean clickComboVariableLengthCombos = false;
    private boolean clickComboAllowSpellCombosWithBindings = false;
    private String clickComboEmptyText = "<dark_gray>...</dark_gray>";
    private boolean clickComboShowHints = true;
    private String clickComboHintPrefix = " <dark_gray>";
    private String clickComboHintSeparator = "/";
    private String clickComboHintSuffix = "</dark_gray>";
    private boolean clickComboUseMovementKeys = false;
    private boolean clickComboFreezeMovementDuringCombo = false;
    private long clickComboTimeoutMs = 800L;
    private int clickComboLength = 3;
    private List<String> clickComboAllowedInputs = List.of();
    private List<String> clickComboInputSkills = List.of();
    private List<String> clickComboFailedSkills = List.of();
    private long globalCooldownMs = 0L;
    private QuickCastDisplayLocation castTimeDisplayLocation = QuickCastDisplayLocation.ACTION_MESSAGE;
    private int castTimeDisplayUpdateIntervalTicks = 2;
    private int castTimeDisplayLength = 20;
    private String castTimeDisplayFormat = "<white>{spell}</white> <gray>[<green>{filled}</green><dark_gray>{empty}</dark_gray><gray>] <yellow>{remaining}s</yellow>";
    private String castTimeDisplayFilled = "|";
    private String castTimeDisplayEmpty = "-";
    private String castTimeDisplayHudLayout = "casting_casttime_layout";
    /**
     * Stays null until loadSpellsConfiguration runs; getDefaultSpellCastOptions builds a fresh set
     * of built-in defaults while it is null.
     */
    private SpellCastOptions.Defaults defaultSpellCastOptions;
    private RPGLang language;
    /**
     * Keyed by group name upper-cased with Locale.ROOT; it is a LinkedHashMap, so iteration
     * follows the order of the config list; each load replaces the whole map.
     */
    private Map<String, ArchetypeGroupSettings> archetypeGroupSettings;
    /**
     * Null until loadArchetypeGroupSettings runs; getDefaultSwapRules substitutes
     * SwapRules.defaults() while it is null.
     */
    private SwapRules defaultSwapRules;
    /**
     * Starts from the built-in defaults so getDeathRules never returns null before loadDeathRules
     * has run.
     */
    private DeathRules deathRules = DeathRules.defaults();

    /**
     * The language is created and set from the core Mythic configuration before load runs, so it
     * is ready before any other setting is read.
     */
    public Configuration(MythicRPG plugin) {
        super(plugin, false);
        this.language = new RPGLang(plugin);
        this.language.setLanguage(MythicBukkit.inst().getConfiguration().getLanguage());
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // File generation runs before the loaders so that any files it writes are present when
        // they read.
        new DefaultConfigFileGenerator(plugin).generateEnablePhaseFiles();
        // Restarting from the starting model means numbering starts again at 88000000 after each
        // load.
        this.spellIconGenerationModel = this.spellIconGenerationStartingModel;
        this.loadSpellsConfiguration();
        this.loadArchetypeGroupSettings();
        this.loadDeathRules();
    }

    /**
     * Does nothing, so all cached values stay in place after unloading.
     */
    public void unload() {
    }

    /**
     * Unlike load, this neither regenerates default files nor resets the icon model counter, so
     * model numbers keep rising across reloads.
     */
    public void reloadConfiguration() {
        this.language.reload();
        this.loadSpellsConfiguration();
        this.loadArchetypeGroupSettings();
        this.loadDeathRules();
    }

    /**
     * Replaces every cached casting field from the spells scope, clamping intervals, slot counts,
     * lengths and timeouts so that each of them is at least one.
     */
    private void loadSpellsConfiguration() {
        MythicConfig spells = Scope.SPELLS.getConfig();
        String quickCastDisplayRaw = spells.getString("Configuration.Casting.QuickCasting.Display.Type", "");
        // Display.Type wins when it is non-blank; otherwise the older QuickCasting.Location key is
        // used, and ACTION_MESSAGE is used when both keys are missing.
        String quickCastLocationRaw = quickCastDisplayRaw != null && !quickCastDisplayRaw.isBlank() ? quickCastDisplayRaw : spells.getString("Configuration.Casting.QuickCasting.Location", "ACTION_MESSAGE");
        this.quickCastDisplayLocation = QuickCastDisplayLocation.getByName(quickCastLocationRaw);
        PlaceholderDuration quickCastDisplayUpdateInterval = spells.getPlaceholderDuration("Configuration.Casting.QuickCasting.Display.UpdateIntervalTicks", DurationUnit.TICKS, "10t");
        // The duration is read in ticks and clamped, so a configured "0t" becomes an interval of 1
        // tick.
        this.quickCastDisplayUpdateIntervalTicks = Math.max(1, quickCastDisplayUpdateInterval.get().getTicks());
        this.quickCastDisplayPrefix = spells.getString("Configuration.Casting.QuickCasting.Display.Prefix", "<gray>[</gray>");
        this.quickCastDisplaySuffix = spells.getString("Configuration.Casting.QuickCasting.Display.Suffix", "<gray>]</gray>");
        this.quickCastDisplaySeparator = spells.getString("Configuration.Casting.QuickCasting.Display.Separator", " ");
        this.quickCastDisplayHudLayout = spells.getString("Configuration.Casting.QuickCasting.HUD.Layout", "casting_layout");
        this.quickCastMethod = spells.getEnum("Configuration.Casting.QuickCasting.Method", QuickCastMethod.class, QuickCastMethod.NONE);
        this.quickCastActivator = spells.getEnum("Configuration.Casting.QuickCasting.Activation", QuickCastActivator.class, QuickCastActivator.NONE);
        // List.copyOf stores an unmodifiable copy, so the getter can hand out the list without
        // callers changing the cached value.
        this.quickCastActivationSkills = List.copyOf(spells.getStringList("Configuration.Casting.QuickCasting.ActivationSkill", List.of()));
        // Clamped so there is always at least one bindable slot; a configured 0 gives 1.
        this.quickCastBindableSlots = Math.max(1, spells.getInteger("Configuration.Casting.QuickCasting.BindableSlots", 5));
        this.quickCastPlayerBindings = spells.getBoolean("Configuration.Casting.QuickCasting.PlayerBindings", true);
        this.quickCastDisableWhileSneaking = spells.getBoolean("Configuration.Casting.QuickCasting.DisableWhileSneaking", false);
        this.quickCastHotBarSingleCast = spells.getBoolean("Configuration.Casting.QuickCasting.HotBar.SingleCast", true);
        this.quickCastHotBarOffsetKeys = spells.getBoolean("Configuration.Casting.QuickCasting.HotBar.OffsetKeys", false);
        this.quickCastHotBarUseIcons = spells.getBoolean("Configuration.Casting.QuickCasting.HotBar.Display.UseIcons", false);
        this.clickComboMode = spells.getEnum("Configuration.Casting.QuickCasting.ClickCombos.Mode", ClickComboMode.class, ClickComboMode.SLOTS);
        this.clickComboActivator = spells.getEnum("Configuration.Casting.QuickCasting.ClickCombos.Activator", QuickCastActivator.class, QuickCastActivator.SWAP_HANDS);
        this.clickComboToggleActivatorCancels = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.ToggleActivatorCancels", true);
        this.clickComboRequireSneakForInputs = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.RequireSneakForInputs", false);
        this.clickComboCancelVanillaActions = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.CancelVanillaActions", true);
        this.clickComboDisableOnInvalidCombo = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.DisableOnInvalidCombo", true);
        this.clickComboKeepSessionOpen = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.KeepSessionOpen", false);
        this.clickComboAllowInvalidCombos = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.AllowInvalidCombos", false);
        this.clickComboVariableLengthCombos = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.VariableLengthCombos", false);
        this.clickComboAllowSpellCombosWithBindings = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.AllowSpellCombosWithBindings", false);
        this.clickComboEmptyText = spells.getString("Configuration.Casting.QuickCasting.ClickCombos.Display.EmptyText", "<dark_gray>...</dark_gray>");
        this.clickComboShowHints = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.Display.ShowHints", true);
        this.clickComboHintPrefix = spells.getString("Configuration.Casting.QuickCasting.ClickCombos.Display.HintPrefix", " <dark_gray>");
        this.clickComboHintSeparator = spells.getString("Configuration.Casting.QuickCasting.ClickCombos.Display.HintSeparator", "/");
        this.clickComboHintSuffix = spells.getString("Configuration.Casting.QuickCasting.ClickCombos.Display.HintSuffix", "</dark_gray>");
        this.clickComboUseMovementKeys = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.UseMovementKeys", false);
        this.clickComboFreezeMovementDuringCombo = spells.getBoolean("Configuration.Casting.QuickCasting.ClickCombos.FreezeMovementDuringCombo", false);
        PlaceholderDuration clickComboTimeout = spells.getPlaceholderDuration("Configuration.Casting.QuickCasting.ClickCombos.TimeoutMs", DurationUnit.MILLISECONDS, "800ms");
        // Clamped to at least one millisecond, so "0ms" becomes a 1 ms timeout.
        this.clickComboTimeoutMs = Math.max(1L, clickComboTimeout.get().getMilliseconds());
        // A combo always needs at least one input; a configured 0 gives a length of 1.
        this.clickComboLength = Math.max(1, spells.getInteger("Configuration.Casting.QuickCasting.ClickCombos.ComboLength", 3));
        this.clickComboAllowedInputs = List.copyOf(spells.getStringList("Configuration.Casting.QuickCasting.ClickCombos.AllowedInputs", List.of()));
        this.clickComboInputSkills = List.copyOf(spells.getStringList("Configuration.Casting.QuickCasting.ClickCombos.InputSkill", List.of()));
        this.clickComboFailedSkills = List.copyOf(spells.getStringList("Configuration.Casting.QuickCasting.ClickCombos.FailedSkill", List.of()));
        PlaceholderDuration globalCooldown = spells.getPlaceholderDuration("Configuration.Casting.GlobalCooldown", DurationUnit.SECONDS, "0s");
        // Read as a duration with seconds as its unit and stored in milliseconds, so "1.5s" stores
        // 1500; negative results clamp to 0, which leaves the global cooldown off.
        this.globalCooldownMs = Math.max(0L, globalCooldown.get().getMilliseconds());
        // Item bar values are mapped to no display by parseCastTimeDisplayLocation.
        this.castTimeDisplayLocation = this.parseCastTimeDisplayLocation(spells.getString("Configuration.Casting.CastTime.Display.Type", "ACTION_MESSAGE"));
        PlaceholderDuration castTimeDisplayUpdateInterval = spells.getPlaceholderDuration("Configuration.Casting.CastTime.Display.UpdateIntervalTicks", DurationUnit.TICKS, "2t");
        this.castTimeDisplayUpdateIntervalTicks = Math.max(1, castTimeDisplayUpdateInterval.get().getTicks());
        // The bar is at least one character long, so a length of 0 gives 1.
        this.castTimeDisplayLength = Math.max(1, spells.getInt("Configuration.Casting.CastTime.Display.Length", 20));
        this.castTimeDisplayFormat = spells.getString("Configuration.Casting.CastTime.Display.Format", "<white>{spell}</white> <gray>[<green>{filled}</green><dark_gray>{empty}</dark_gray><gray>] <yellow>{remaining}s</yellow>");
        this.castTimeDisplayFilled = spells.getString("Configuration.Casting.CastTime.Display.Filled", "|");
        this.castTimeDisplayEmpty = spells.getString("Configuration.Casting.CastTime.Display.Empty", "-");
        this.castTimeDisplayHudLayout = spells.getString("Configuration.Casting.CastTime.Display.HUD.Layout", "casting_casttime_layout");
        // Arguments are positional and mirror createDefaultSpellCastOptions, so both calls must
        // change together; MovementTolerance is clamped to zero or more and the stat modifiers are
        // read from their own sub-path.
        this.defaultSpellCastOptions = new SpellCastOptions.Defaults(spells.getPlaceholderDuration("Configuration.Casting.CastTime.Defaults.CastTime", DurationUnit.SECONDS, "0s"), spells.getPlaceholderDuration("Configuration.Casting.CastTime.Defaults.InstantCastThreshold", DurationUnit.TICKS, "4t"), spells.getEnum("Configuration.Casting.CastTime.Defaults.UsabilityCheck", SpellCastOptions.UsabilityTiming.class, SpellCastOptions.UsabilityTiming.START), spells.getEnum("Configuration.Casting.CastTime.Defaults.ReagentTiming", SpellCastOptions.ReagentTiming.class, SpellCastOptions.ReagentTiming.FINISH), spells.getBoolean("Configuration.Casting.CastTime.Defaults.RefundReagentsOnCancel", true), spells.getBoolean("Configuration.Casting.CastTime.Defaults.CancelOnMove", true), Math.max(0.0, spells.getDouble("Configuration.Casting.CastTime.Defaults.MovementTolerance", 0.0)), spells.getBoolean("Configuration.Casting.CastTime.Defaults.CancelOnDamage", false), spells.getBoolean("Configuration.Casting.CastTime.Defaults.CancelOnInteraction", true), spells.getBoolean("Configuration.Casting.CastTime.Defaults.Interruptible", true), spells.getBoolean("Configuration.Casting.CastTime.Defaults.DamagePushback.Enabled", false), spells.getPlaceholderDuration("Configuration.Casting.CastTime.Defaults.DamagePushback.Amount", DurationUnit.SECONDS, "0.5s"), spells.getPlaceholderDuration("Configuration.Casting.CastTime.Defaults.DamagePushback.Max", DurationUnit.SECONDS, "1s"), spells.getBoolean("Configuration.Casting.CastTime.Defaults.ReevaluateTargets", false), spells.getEnum("Configuration.Casting.CastTime.Defaults.ConcurrentPolicy", SpellCastOptions.ConcurrentPolicy.class, SpellCastOptions.ConcurrentPolicy.REJECT), CastStatModifier.load(spells, "Configuration.Casting.CastTime.Defaults.StatModifiers"));
    }

    /**
     * Falls back to a newly built default set only when the loader has not yet stored one.
     */
    public SpellCastOptions.Defaults getDefaultSpellCastOptions() {
        return this.defaultSpellCastOptions == null ? Configuration.createDefaultSpellCastOptions() : this.defaultSpellCastOptions;
    }

    /**
     * Uses the same values as the config defaults in loadSpellsConfiguration, with an empty stat
     * modifier list.
     */
    private static SpellCastOptions.Defaults createDefaultSpellCastOptions() {
        return new SpellCastOptions.Defaults(PlaceholderDuration.of("0s", DurationUnit.SECONDS), PlaceholderDuration.of("4t", DurationUnit.TICKS), SpellCastOptions.UsabilityTiming.START, SpellCastOptions.ReagentTiming.FINISH, true, true, 0.0, false, true, true, false, PlaceholderDuration.of("0.5s", DurationUnit.SECONDS), PlaceholderDuration.of("1s", DurationUnit.SECONDS), false, SpellCastOptions.ConcurrentPolicy.REJECT, List.of());
    }

    // The item bar is not used for cast time display; it falls back to no display.
    private QuickCastDisplayLocation parseCastTimeDisplayLocation(String raw) {
        // Any name other than the item bar passes through exactly as getByName resolves it.
        QuickCastDisplayLocation location = QuickCastDisplayLocation.getByName(raw);
        return location == QuickCastDisplayLocation.ITEM_BAR ? QuickCastDisplayLocation.NONE : location;
    }

    /**
     * Icon map keys and values are read from the spells config on each call rather than cached, so
     * they follow that config's current contents.
     */
    public Set<String> getClickComboIconKeys() {
        return Scope.SPELLS.getConfig().getKeys("Configuration.Casting.QuickCasting.ClickCombos.Display.IconMap");
    }

    public String getClickComboIcon(String key) {
        // The key is appended to the IconMap path, so getClickComboIcon("LEFT") reads
        // IconMap.LEFT.
        return Scope.SPELLS.getConfig().getString("Configuration.Casting.QuickCasting.ClickCombos.Display.IconMap." + key);
    }

    /**
     * Slot keys and values are also read live on each call rather than taken from a cached field.
     */
    public Set<String> getClickComboSlotKeys() {
        return Scope.SPELLS.getConfig().getKeys("Configuration.Casting.QuickCasting.ClickCombos.Slots");
    }

    public String getClickComboSlot(String key) {
        return Scope.SPELLS.getConfig().getString("Configuration.Casting.QuickCasting.ClickCombos.Slots." + key);
    }

    /**
     * Reloads only the death rules and graveyards, leaving the spells and archetype settings as
     * they are.
     */
    public void reloadDeathRulesFromDisk() {
        this.loadDeathRules();
    }

    /**
     * Synchronized so concurrent callers each receive a distinct number; post-increment returns
     * the current value, so the first call after load returns 88000000 and the next returns
     * 88000001.
     */
    public synchronized int getSpellIconGenerationModel() {
        return this.spellIconGenerationModel++;
    }

    public StorageDriver getStorageType() {
        // The enum property value is cast through Object to the driver type; JSON is used when the
        // path is absent.
        return (StorageDriver)((Object)STORAGE_DRIVER.get(this));
    }

    public SqlCredentials getSqlCredentials() {
        return SQL_CREDENTIALS.get(this);
    }

    public boolean getSendCommandFeedback() {
        return COMMAND_FEEDBACK.get(this);
    }

    public int getMaximumProfiles() {
        return MAX_PROFILES.get(this);
    }

    public boolean getAutoCreateFirstProfile() {
        return AUTO_CREATE_FIRST_PROFILE.get(this);
    }

    public ProfileLoadingStrategy getProfileLoadingStrategy() {
        return (ProfileLoadingStrategy)((Object)PROFILE_LOADING.get(this));
    }

    public String getProfileSelectMenu() {
        return PROFILE_SELECT_MENU.get(this);
    }

    public boolean getSaveArchetypeDataOnSwitch() {
        return SAVE_ARCHETYPE_DATA_ON_SWITCH.get(this);
    }

    public boolean getSaveInventoryPerProfile() {
        return SAVE_INVENTORY_PER_PROFILE.get(this);
    }

    public boolean getSaveBalancePerProfile() {
        return SAVE_BALANCE_PER_PROFILE.get(this);
    }

    public boolean getSaveVariablesPerProfile() {
        return SAVE_VARIABLES_PER_PROFILE.get(this);
    }

    public List<String> getAccountVariables() {
        // Returned through a raw List cast of the property value.
        return (List)ACCOUNT_VARIABLES.get(this);
    }

    public VariableStorage getVariableStorage() {
        return (VariableStorage)((Object)VARIABLE_STORAGE.get(this));
    }

    public boolean isDeathControlEnabled() {
        return DEATH_CONTROL_ENABLED.get(this);
    }

    public boolean isWaystonesEnabled() {
        return WAYSTONES_ENABLED.get(this);
    }

    public int getAutosaveMinutes() {
        // Negative minutes are clamped to 0.
        return Math.max(0, AUTOSAVE_MINUTES.get(this));
    }

    public boolean isVanillaExperienceBarEnabled() {
        return VANILLA_XP_BAR_ENABLED.get(this);
    }

    public String getVanillaExperienceBarGroup() {
        return VANILLA_XP_BAR_GROUP.get(this);
    }

    public int getVanillaExperienceBarUpdateIntervalTicks() {
        // Clamped to at least one tick, like the other display intervals.
        return Math.max(1, VANILLA_XP_BAR_INTERVAL.get(this));
    }

    public SwapRules getDefaultSwapRules() {
        return this.defaultSwapRules != null ? this.defaultSwapRules : SwapRules.defaults();
    }

    /**
     * Unknown or blank group names still yield rules, because getArchetypeGroupSettings falls back
     * to default settings built from the default swap rules.
     */
    public SwapRules getSwapRules(String groupName) {
        return this.getArchetypeGroupSettings(groupName).swapRules();
    }

    /**
     * Lookup is case-insensitive because both stored keys and the query are upper-cased with
     * Locale.ROOT, so "warrior" finds an entry configured as Group "Warrior"; a blank name, a
     * missing entry or unloaded settings all yield defaults carrying the default swap rules.
     */
    public ArchetypeGroupSettings getArchetypeGroupSettings(String groupName) {
        SwapRules fallback = this.getDefaultSwapRules();
        if (groupName == null || groupName.isBlank()) {
            return ArchetypeGroupSettings.defaults(groupName, fallback);
        }
        if (this.archetypeGroupSettings == null) {
            return ArchetypeGroupSettings.defaults(groupName, fallback);
        }
        ArchetypeGroupSettings configured = this.archetypeGroupSettings.get(groupName.toUpperCase(Locale.ROOT));
        return configured == null ? ArchetypeGroupSettings.defaults(groupName, fallback) : configured;
    }

    public List<String> getArchetypeGroupOrder() {
        // Returns the upper-cased group keys in config list order as an unmodifiable copy, or an
        // empty list before the settings have loaded.
        return this.archetypeGroupSettings == null ? List.of() : List.copyOf(this.archetypeGroupSettings.keySet());
    }

    /**
     * Builds into a local map and assigns both fields only after the loop, so the previous
     * settings stay in place while the new ones are parsed.
     */
    private void loadArchetypeGroupSettings() {
        LinkedHashMap<String, ArchetypeGroupSettings> groups = new LinkedHashMap<String, ArchetypeGroupSettings>();
        MythicConfig archetypes = Scope.ARCHETYPES.getConfig();
        // Without an explicit default swap rule, the legacy SaveArchetypeDataOnSwitch setting decides the level mode.
        SwapLevelMode legacyDefault = (boolean)SAVE_ARCHETYPE_DATA_ON_SWITCH.get(this) != false ? SwapLevelMode.PER_CLASS : SwapLevelMode.RESET;
        // Base rule: the legacy level mode with cooldown 0, cost 0.0 and an empty permission.
        SwapRules baseDefault = new SwapRules(legacyDefault, 0, 0.0, "");
        // Each key present under DefaultSwapRule overrides the matching part of the base rule.
        SwapRules resolvedDefault = this.parseSwapRules(archetypes, "Configuration.DefaultSwapRule", baseDefault, "DefaultSwapRule");
        List<Map<?, ?>> groupEntries = archetypes.getMapList("Configuration.ArchetypeGroups");
        for (int index = 0; index < groupEntries.size(); ++index) {
            Map<?, ?> groupEntry = groupEntries.get(index);
            String group = this.getMapString(groupEntry, "Group");
            // Entries without a Group are logged with their one-based position and skipped; a
            // third entry missing Group is reported as entry 3.
            if (group == null || group.isBlank()) {
                MythicLogger.error("Invalid Configuration.ArchetypeGroups entry {0}: missing Group", index + 1);
                continue;
            }
            String display = this.getMapString(groupEntry, "Display");
            String levelUpMessage = this.getMapString(groupEntry, "LevelUpMessage");
            // The group's SwapRule is layered on the resolved default, so keys it leaves out
            // inherit DefaultSwapRule values rather than the base rule.
            SwapRules swapRules = this.parseSwapRulesMap(this.getMapMap(groupEntry, "SwapRule"), resolvedDefault, "ArchetypeGroups." + group + ".SwapRule");
            // A repeated group name, compared case-insensitively, overwrites the earlier settings
            // but keeps the earlier entry's position in the group order, because LinkedHashMap.put
            // on an existing key does not reorder it.
            groups.put(group.toUpperCase(Locale.ROOT), new ArchetypeGroupSettings(group, display, levelUpMessage, swapRules));
        }
        this.defaultSwapRules = resolvedDefault;
        this.archetypeGroupSettings = groups;
    }

    /**
     * Matches keys case-insensitively and returns the value of the first match converted with
     * String.valueOf, so a YAML number 5 is returned as "5"; a null map or key, or a missing key,
     * gives null.
     */
    private String getMapString(Map<?, ?> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object entryKey = entry.getKey();
            if (entryKey == null || !key.equalsIgnoreCase(String.valueOf(entryKey))) continue;
            Object value = entry.getValue();
            return value == null ? null : String.valueOf(value);
        }
        return null;
    }

    /**
     * Non-map values are treated like a missing key, so parseSwapRulesMap then falls back to the
     * inherited rule.
     */
    private Map<?, ?> getMapMap(Map<?, ?> map, String key) {
        Object value = this.getMapValue(map, key);
        if (value instanceof Map) {
            Map nestedMap = (Map)value;
            return nestedMap;
        }
        return null;
    }

    /**
     * Does the same case-insensitive first-match scan as getMapString but returns the raw value
     * without converting it.
     */
    private Object getMapValue(Map<?, ?> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object entryKey = entry.getKey();
            if (entryKey == null || !key.equalsIgnoreCase(String.valueOf(entryKey))) continue;
            return entry.getValue();
        }
        return null;
    }

    /**
     * Returns the fallback unchanged when the path is missing; otherwise each of the four keys
     * replaces the fallback value only when that key is present under the path.
     */
    private SwapRules parseSwapRules(MythicConfig config, String path, SwapRules fallback, String context) {
        if (config == null || path == null || !config.contains(path)) {
            return fallback;
        }
        SwapLevelMode levelMode = fallback.getLevelMode();
        if (config.contains(path + ".LevelMode")) {
            levelMode = this.parseSwapLevelMode(config.getString(path + ".LevelMode"), fallback.getLevelMode(), context);
        }
        int cooldown = config.contains(path + ".Cooldown") ? config.getInt(path + ".Cooldown", fallback.getCooldownSeconds()) : fallback.getCooldownSeconds();
        double cost = config.contains(path + ".Cost") ? config.getDouble(path + ".Cost", fallback.getCost()) : fallback.getCost();
        String permission = config.contains(path + ".Permission") ? config.getString(path + ".Permission", fallback.getPermission()) : fallback.getPermission();
        return new SwapRules(levelMode, cooldown, cost, permission);
    }

    private SwapRules parseSwapRulesMap(Map<?, ?> map, SwapRules fallback, String context) {
        // A null map (no SwapRule, or a non-map value) or an empty map inherits the fallback rule
        // unchanged.
        if (map == null || map.isEmpty()) {
            return fallback;
        }
        SwapLevelMode levelMode = fallback.getLevelMode();
        String rawLevelMode = this.getMapString(map, "LevelMode");
        if (rawLevelMode != null && !rawLevelMode.isBlank()) {
            levelMode = this.parseSwapLevelMode(rawLevelMode, fallback.getLevelMode(), context);
        }
        // Values go through String.valueOf before parsing, so Cooldown 30 gives 30, while 2.5 or
        // "abc" logs an error and keeps the fallback cooldown.
        int cooldown = this.parseInt(this.getMapValue(map, "Cooldown"), fallback.getCooldownSeconds(), context + ".Cooldown");
        double cost = this.parseDouble(this.getMapValue(map, "Cost"), fallback.getCost(), context + ".Cost");
        // A missing Permission inherits the fallback, but an explicitly empty string is kept and
        // overrides it.
        String permission = this.getMapString(map, "Permission");
        return new SwapRules(levelMode, cooldown, cost, permission == null ? fallback.getPermission() : permission);
    }

    /**
     * Input is trimmed and upper-cased, so " per_class " resolves to PER_CLASS; blank input
     * returns the fallback silently, and an unknown name logs an error and returns the fallback.
     */
    private SwapLevelMode parseSwapLevelMode(String raw, SwapLevelMode fallback, String context) {
        if (raw == null || raw.isBlank()) {
            return fallback;
        }
        try {
            return SwapLevelMode.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException ex) {
            MythicLogger.error("Invalid {0}.LevelMode: {1} (expected PER_CLASS, MIRRORED, or RESET)", context, raw);
            return fallback;
        }
    }

    /**
     * A null value returns the fallback silently; any other value is parsed from its string form
     * and logs an error with the context when it fails.
     */
    private int parseInt(Object raw, int fallback, String context) {
        if (raw == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(String.valueOf(raw));
        }
        catch (NumberFormatException ex) {
            MythicLogger.error("Invalid integer {0} for {1}", raw, context);
            return fallback;
        }
    }

    /**
     * Works like parseInt but for decimals, so a Cost of "abc" logs an error and keeps the
     * fallback cost.
     */
    private double parseDouble(Object raw, double fallback, String context) {
        if (raw == null) {
            return fallback;
        }
        try {
            return Double.parseDouble(String.valueOf(raw));
        }
        catch (NumberFormatException ex) {
            MythicLogger.error("Invalid decimal {0} for {1}", raw, context);
            return fallback;
        }
    }

    /**
     * Graveyards load first and are passed in every case; the section is read straight from
     * config-rpg.yml in the core Mythic config folder rather than through the RPG scope.
     */
    private void loadDeathRules() {
        List<Graveyard> graveyards = GraveyardLoader.loadAll();
        File configFile = new File(this.getPlugin().getMythic().getConfiguration().getConfigFolder(), "config-rpg.yml");
        if (!configFile.exists()) {
            // With no file, the loader receives a null section and builds its rules from the
            // graveyards alone.
            this.deathRules = DeathRulesLoader.load(null, graveyards);
            return;
        }
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(configFile);
            // Bukkit returns null here when the path is absent, so the loader may receive a null
            // section on this path too.
            ConfigurationSection section = yaml.getConfigurationSection("Configuration.Profiles.DeathControl");
            this.deathRules = DeathRulesLoader.load(section, graveyards);
        }
        catch (Throwable ex) {
            MythicLogger.error("Failed to load DeathControl from config-rpg.yml: {0}", ex.getMessage());
            this.deathRules = DeathRulesLoader.load(null, graveyards);
        }
    }

    /**
     * Supplies the root node under which the property holder resolves values.
     */
    public String getPropertyNode() {
        Objects.requireNonNull(this);
        return "Configuration";
    }

    public Material getSpellIconGenerationMaterial() {
        return this.spellIconGenerationMaterial;
    }

    public QuickCastDisplayLocation getQuickCastDisplayLocation() {
        return this.quickCastDisplayLocation;
    }

    public int getQuickCastDisplayUpdateIntervalTicks() {
        return this.quickCastDisplayUpdateIntervalTicks;
    }

    public String getQuickCastDisplayPrefix() {
        return this.quickCastDisplayPrefix;
    }

    public String getQuickCastDisplaySuffix() {
        return this.quickCastDisplaySuffix;
    }

    public String getQuickCastDisplaySeparator() {
        return this.quickCastDisplaySeparator;
    }

    public String getQuickCastDisplayHudLayout() {
        return this.quickCastDisplayHudLayout;
    }

    public QuickCastMethod getQuickCastMethod() {
        return this.quickCastMethod;
    }

    public QuickCastActivator getQuickCastActivator() {
        return this.quickCastActivator;
    }

    public List<String> getQuickCastActivationSkills() {
        return this.quickCastActivationSkills;
    }

    public int getQuickCastBindableSlots() {
        return this.quickCastBindableSlots;
    }

    public boolean isQuickCastPlayerBindings() {
        return this.quickCastPlayerBindings;
    }

    public boolean isQuickCastDisableWhileSneaking() {
        return this.quickCastDisableWhileSneaking;
    }

    public boolean isQuickCastHotBarSingleCast() {
        return this.quickCastHotBarSingleCast;
    }

    public boolean isQuickCastHotBarOffsetKeys() {
        return this.quickCastHotBarOffsetKeys;
    }

    public boolean isQuickCastHotBarUseIcons() {
        return this.quickCastHotBarUseIcons;
    }

    public ClickComboMode getClickComboMode() {
        return this.clickComboMode;
    }

    public QuickCastActivator getClickComboActivator() {
        return this.clickComboActivator;
    }

    public boolean isClickComboToggleActivatorCancels() {
        return this.clickComboToggleActivatorCancels;
    }

    public boolean isClickComboRequireSneakForInputs() {
        return this.clickComboRequireSneakForInputs;
    }

    public boolean isClickComboCancelVanillaActions() {
        return this.clickComboCancelVanillaActions;
    }

    public boolean isClickComboDisableOnInvalidCombo() {
        return this.clickComboDisableOnInvalidCombo;
    }

    public boolean isClickComboKeepSessionOpen() {
        return this.clickComboKeepSessionOpen;
    }

    public boolean isClickComboAllowInvalidCombos() {
        return this.clickComboAllowInvalidCombos;
    }

    public boolean isClickComboVariableLengthCombos() {
        return this.clickComboVariableLengthCombos;
    }

    public boolean isClickComboAllowSpellCombosWithBindings() {
        return this.clickComboAllowSpellCombosWithBindings;
    }

    public String getClickComboEmptyText() {
        return this.clickComboEmptyText;
    }

    public boolean isClickComboShowHints() {
        return this.clickComboShowHints;
    }

    public String getClickComboHintPrefix() {
        return this.clickComboHintPrefix;
    }

    public String getClickComboHintSeparator() {
        return this.clickComboHintSeparator;
    }

    public String getClickComboHintSuffix() {
        return this.clickComboHintSuffix;
    }

    public boolean isClickComboUseMovementKeys() {
        return this.clickComboUseMovementKeys;
    }

    public boolean isClickComboFreezeMovementDuringCombo() {
        return this.clickComboFreezeMovementDuringCombo;
    }

    public long getClickComboTimeoutMs() {
        return this.clickComboTimeoutMs;
    }

    public int getClickComboLength() {
        return this.clickComboLength;
    }

    public List<String> getClickComboAllowedInputs() {
        return this.clickComboAllowedInputs;
    }

    public List<String> getClickComboInputSkills() {
        return this.clickComboInputSkills;
    }

    public List<String> getClickComboFailedSkills() {
        return this.clickComboFailedSkills;
    }

    public long getGlobalCooldownMs() {
        return this.globalCooldownMs;
    }

    public QuickCastDisplayLocation getCastTimeDisplayLocation() {
        return this.castTimeDisplayLocation;
    }

    public int getCastTimeDisplayUpdateIntervalTicks() {
        return this.castTimeDisplayUpdateIntervalTicks;
    }

    public int getCastTimeDisplayLength() {
        return this.castTimeDisplayLength;
    }

    public String getCastTimeDisplayFormat() {
        return this.castTimeDisplayFormat;
    }

    public String getCastTimeDisplayFilled() {
        return this.castTimeDisplayFilled;
    }

    public String getCastTimeDisplayEmpty() {
        return this.castTimeDisplayEmpty;
    }

    public String getCastTimeDisplayHudLayout() {
        return this.castTimeDisplayHudLayout;
    }

    public DeathRules getDeathRules() {
        // Holds either the initial defaults or the result of the most recent loadDeathRules call.
        return this.deathRules;
    }
}
