/*
 * Bootstraps MythicRPG on top of the Mythic platform and is the holder through which other code
 * reaches most managers. load() stores the static instance, writes load-phase files, and registers
 * the skill triggers and the casting speed stat. enable() then publishes the API, builds the
 * managers in a fixed order, schedules autosave and the profile timer, and registers commands,
 * event hooks, metrics and placeholders. When Mythic reloads, reloadPlugin() refreshes state in
 * place, closing active profiles first and reloading them after the managers they use. Each
 * manager field stays null until enable() constructs it.
 */
package io.lumine.mythicrpg;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.compatibility.PlaceholderAPISupport;
import io.lumine.mythic.bukkit.events.MythicReloadedEvent;
import io.lumine.mythic.bukkit.events.MythicStatsRegistrationEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythicrpg.api.MythicRPGProvider;
import io.lumine.mythicrpg.archetypes.ArchetypeManager;
import io.lumine.mythicrpg.archetypes.talents.TalentManager;
import io.lumine.mythicrpg.commands.admin.BaseCommand;
import io.lumine.mythicrpg.commands.archetypes.ClassCommand;
import io.lumine.mythicrpg.commands.friends.FriendCommand;
import io.lumine.mythicrpg.commands.parties.PartyCommand;
import io.lumine.mythicrpg.commands.profiles.ProfileSelectorCommand;
import io.lumine.mythicrpg.commands.spells.BindingsCommand;
import io.lumine.mythicrpg.commands.spells.CastCommand;
import io.lumine.mythicrpg.commands.spells.SkillBarCommand;
import io.lumine.mythicrpg.commands.spells.SpellbookCommand;
import io.lumine.mythicrpg.commands.waypoints.WaypointsCommand;
import io.lumine.mythicrpg.compat.CompatibilityManager;
import io.lumine.mythicrpg.config.Configuration;
import io.lumine.mythicrpg.config.DefaultConfigFileGenerator;
import io.lumine.mythicrpg.economy.CurrencyManager;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.VanillaExperienceBar;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.metrics.bStats;
import io.lumine.mythicrpg.placeholders.PlaceholderExecutor;
import io.lumine.mythicrpg.points.PointManager;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.skills.SpellCooldownWatcher;
import io.lumine.mythicrpg.skills.SpellManager;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;
import io.lumine.mythicrpg.skills.stats.RPGStats;
import io.lumine.mythicrpg.social.SocialAudiences;
import io.lumine.mythicrpg.social.SocialConfiguration;
import io.lumine.mythicrpg.social.SocialListeners;
import io.lumine.mythicrpg.social.SocialSkillTriggers;
import io.lumine.mythicrpg.social.friends.FriendManager;
import io.lumine.mythicrpg.social.party.PartyManager;
import io.lumine.mythicrpg.social.party.PartyProvider;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.triggers.WaystoneSkillTriggers;

import java.util.Optional;

import org.bukkit.ChatColor;

/**
 * Extends LuminePlugin, whose load, enable and disable overrides below are the lifecycle hooks;
 * load() writes the latest instance into the static field that inst() reads.
 */
public class MythicRPG extends LuminePlugin {
    /**
     * Written only in load(), so inst() returns null to any caller that runs before the plugin is
     * loaded.
     */
    @SuppressWarnings("java:S5164")
    private static MythicRPG plugin;

    /**
     * Resolved once when the class is initialized. Null if the premium marker
     * class is absent.
     */
    private static final Object premiumMarker = initializePremiumMarker();

    /**
     * Created first in enable(); the two reloads that follow and the autosave interval lookup all
     * read from it.
     */
    private Configuration configuration;
    private MenuManager menuManager;
    private TalentManager talentManager;
    private ArchetypeManager archetypeManager;
    /**
     * Exposed through getSkillManager(); reloadPlugin() reloads its reagent manager and its skill
     * list.
     */
    private SpellManager skillManager;
    private PlaceholderExecutor placeholderManager;
    private ProfileManager profileManager;
    private ExperienceManager experienceManager;
    private VanillaExperienceBar vanillaExperienceBar;
    private PointManager attributePointManager;
    private CompatibilityManager compatibilityManager;
    private CurrencyManager currencyManager;
    /**
     * Started in enable() before it is bound.
     */
    private SpellCooldownWatcher spellCooldownWatcher;
    private WaypointManager waypointManager;

    private SocialConfiguration socialConfiguration;
    private PartyManager partyManager;
    /**
     * Refers to the same object as partyManager, typed as the PartyProvider that
     * getPartyProvider() returns.
     */
    private PartyProvider partyProvider;
    private FriendManager friendManager;
    private SocialListeners socialListeners;

    /**
     * Constructed and bound in enable(), but no getter returns it.
     */
    private SocialAudiences socialAudiences;

    @Override
    public void load() {
        // Assigned first, so inst() is non-null for the rest of load() and for everything that
        // runs later.
        plugin = this;

        // Generate the files needed during the load phase
        new DefaultConfigFileGenerator(this).generateLoadPhaseFiles();

        // Register custom skill trigger types
        SpellSkillTriggers.register();
        // Registered during load, next to the spell triggers, before enable() has built any
        // manager.
        WaystoneSkillTriggers.register();
        SocialSkillTriggers.register();

        // Primary stats are registered during load()
        MythicBukkit.inst().getStatManager().registerPrimaryStat(RPGStats.getCastingSpeedStat());
    }

    @Override
    public void enable() {
        // Published before any manager is constructed; disable() clears it again by registering
        // null.
        MythicRPGProvider.register(new MythicRPGAPIImpl(this));

        Log.info(ChatColor.GOLD + "-------------------------------------------------");
        // In this class, isPremium() only changes the banner text.
        Log.info(ChatColor.AQUA + "+ Loading MythicRPG" + (isPremium() ? " Premium" : ""));
        Log.info(ChatColor.GOLD + "-------------------------------------------------");

        // The assignment inside bind() sets the field and binds the same object in a single
        // statement.
        this.bind(this.configuration = new Configuration(this));
        this.experienceManager = new ExperienceManager(this);
        // Keep this constructor above the two reloads that follow; the comments on those reloads
        // rely on conditions that are registered only by this point.
        this.skillManager = new SpellManager(this);
        // The experience sources' Conditions name this plug-in's conditions, registered only now.
        this.experienceManager.reload();
        // The death rules and graveyards read above name this plug-in's conditions, registered only now.
        this.configuration.reloadDeathRulesFromDisk();
        this.attributePointManager = new PointManager(this);
        this.talentManager = new TalentManager(this);
        // load(this) runs right after construction and before the archetype manager is created.
        this.talentManager.load(this);
        this.archetypeManager = new ArchetypeManager(this);
        this.placeholderManager = new PlaceholderExecutor(this);
        this.profileManager = new ProfileManager(this);
        this.compatibilityManager = new CompatibilityManager(this);
        this.bind(this.currencyManager = new CurrencyManager(this));
        this.menuManager = new MenuManager(this);
        this.waypointManager = new WaypointManager(this);
        // The waypoint and profile managers are bound after construction. currencyManager is bound
        // in the same statement that creates it, and both forms bind the same object.
        this.bind(this.waypointManager);
        this.bind(this.profileManager);
        this.vanillaExperienceBar = new VanillaExperienceBar(this);
        this.spellCooldownWatcher = new SpellCooldownWatcher(this);
        // The watcher is started before it is bound to the plugin.
        this.spellCooldownWatcher.start();
        this.bind(spellCooldownWatcher);

        // Autosave profiles
        int autosaveMinutes = this.getConfiguration().getAutosaveMinutes();
        // A zero or negative setting schedules no task at all, so autosave is off.
        if (autosaveMinutes > 0) {
            // Converts minutes to server ticks at 20 ticks per second. For example, 5 minutes
            // gives 5 * 60 * 20 = 6000 ticks. The long literals make the product a long, so a
            // large minute value cannot overflow an int.
            long autosavePeriodTicks = autosaveMinutes * 60L * 20L;
            // saveAll runs off the main thread. Because the initial delay equals the period, the
            // first save happens one full period after enable, not at startup.
            Schedulers.async().runRepeating(task -> this.getProfileManager().saveAll(), autosavePeriodTicks, autosavePeriodTicks).bindWith(this);
        }

        // Social module
        this.socialConfiguration = new SocialConfiguration(this);
        this.bind(socialConfiguration);

        this.partyManager = new PartyManager(this);
        this.bind(partyManager);
        // PartyManager serves as the PartyProvider implementation, so getPartyManager() and
        // getPartyProvider() return the same instance.
        this.partyProvider = partyManager;

        this.friendManager = new FriendManager(this);
        this.bind(friendManager);

        this.socialListeners = new SocialListeners(this);
        this.bind(socialListeners);

        this.socialAudiences = new SocialAudiences(this);
        this.bind(socialAudiences);

        // The core commands are registered unconditionally, after every manager above has been
        // constructed.
        registerCommand("mythicrpg", new BaseCommand(this));
        registerCommand("cast", new CastCommand(this));
        registerCommand("bindings", new BindingsCommand(this));
        registerCommand("archetype", new ClassCommand(this));
        registerCommand("skillbar", new SkillBarCommand(this));
        registerCommand("spellbook", new SpellbookCommand(this));
        registerCommand("waypoints", new WaypointsCommand(this));
        registerCommand("profiles", new ProfileSelectorCommand(this));

        // Social module: only register commands when the module is enabled
        if (this.socialConfiguration.isPartyEnabled()) {
            // The party and friends flags are read only once, here. reloadPlugin() does not check
            // them again, so a command skipped at enable stays unregistered until the next enable.
            registerCommand("party", new PartyCommand(this));
        }
        if (this.socialConfiguration.isFriendsEnabled()) {
            registerCommand("friend", new FriendCommand(this));
        }

        // Reload along with Mythic, and register the casting speed stat whenever Mythic asks for stats
        Events.subscribe(MythicReloadedEvent.class).handler(e -> this.reloadPlugin()).bindWith(this);

        // load() registers the casting speed stat as a primary stat, and this handler registers it
        // again each time Mythic raises the stats registration event.
        Events.subscribe(MythicStatsRegistrationEvent.class).handler(e -> {
            e.register(RPGStats.getCastingSpeedStat());
        }).bindWith(this);

        // An async repeating task with no initial delay, whose period comes from Mythic's main
        // clock interval. getTimesRan() gives runTimerSkills a counter that grows by one on each
        // run.
        Schedulers.async().runRepeating(task -> {
            getProfileManager().runTimerSkills(task.getTimesRan());
        }, 0L, this.getMythic().getConfiguration().getClockIntervalMain()).bindWith(this);

        // Metrics
        new bStats(this);

        // Runs last, after every manager exists, and does nothing when Mythic reports no
        // PlaceholderAPI support.
        injectPlaceholders();
    }

    @Override
    public void disable() {
        // Registering null withdraws the API instance that enable() published.
        MythicRPGProvider.register(null);
        // The configuration is the only object unloaded explicitly here.
        this.configuration.unload();
    }

    public static MythicRPG inst() {
        // Returns null if load() has not run yet.
        return MythicRPG.plugin;
    }

    /**
     * Whether Premium features are available. Determined by whether the
     * {@code io.lumine.mythicrpg.utils.JohnMythic} class can be loaded.
     *
     * @return true when {@link #premiumMarker} was successfully resolved on init.
     */
    public static boolean isPremium() {
        return premiumMarker != null;
    }

    private static Object initializePremiumMarker() {
        try {
            // Only whether the class resolves matters: isPremium() compares the returned Class
            // object against null and never uses it beyond that.
            return Class.forName("io.lumine.mythicrpg.utils.JohnMythic");
        } catch (ClassNotFoundException ignored) {
            // A missing class is the normal non-premium case, not an error.
            return null;
        } catch (Exception ex) {
            // Because this is thrown while the static field initializer runs, it surfaces as an
            // ExceptionInInitializerError and the class fails to initialize.
            throw new RuntimeException("An error occurred while enabling premium features", ex);
        }
    }

    public MythicBukkit getMythic() {
        // Looks up Mythic's instance on every call instead of caching it.
        return MythicBukkit.inst();
    }

    /**
     * Called by the MythicReloadedEvent subscription made in enable(), and public for other
     * callers.
     */
    public void reloadPlugin() {
        // Closes the active profiles before anything is reread. reloadProfiles() runs only after
        // talents, points, archetypes and casting have been reloaded.
        this.getProfileManager().closeActiveProfiles();

        // Rereads the plugin's own config before the Configuration object reloads its settings.
        this.reloadConfiguration();
        this.getConfiguration().reloadConfiguration();

        this.getExperienceManager().reload();

        // Reagents are reloaded before the skills are loaded again.
        this.getSkillManager().getReagentManager().reload();
        this.getSkillManager().loadSkills();

        this.getTalentManager().reload();
        this.getAttributePointManager().reload();
        this.getArchetypeManager().reload();
        this.getProfileManager().getCastingManager().reload();
        this.getProfileManager().reloadProfiles();
        this.getVanillaExperienceBar().reload();
        this.getMenuManager().reload();
        // Unlike the other managers, this one is null-checked; the field stays null until enable()
        // reaches its construction.
        if (this.getWaypointManager() != null) {
            this.getWaypointManager().reloadWaystones();
        }
    }

    private void injectPlaceholders() {
        Optional<PlaceholderAPISupport> maybePAPI = this.getMythic().getCompatibility().getPlaceholderAPI();
        // The Optional is empty when PlaceholderAPI support is absent, and then nothing is
        // registered.
        if (maybePAPI.isEmpty()) return;

        PlaceholderAPISupport papi = maybePAPI.get();
        // Passes this plugin and the package name that holds its PlaceholderAPI placeholder
        // classes.
        papi.registerPlaceholders(this, "io.lumine.mythicrpg.placeholders.papi");
    }

    /**
     * Returns null until enable() has run, as does every getter below.
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public TalentManager getTalentManager() {
        return talentManager;
    }

    public ArchetypeManager getArchetypeManager() {
        return archetypeManager;
    }

    public SpellManager getSkillManager() {
        return skillManager;
    }

    public PlaceholderExecutor getPlaceholderManager() {
        return placeholderManager;
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public ExperienceManager getExperienceManager() {
        return experienceManager;
    }

    public VanillaExperienceBar getVanillaExperienceBar() {
        return vanillaExperienceBar;
    }

    public PointManager getAttributePointManager() {
        return attributePointManager;
    }

    public CompatibilityManager getCompatibilityManager() {
        return compatibilityManager;
    }

    public CurrencyManager getCurrencyManager() {
        return currencyManager;
    }

    public SpellCooldownWatcher getSpellCooldownWatcher() {
        return spellCooldownWatcher;
    }

    /**
     * Can be null, which is why reloadPlugin() checks it before reloading waystones.
     */
    public WaypointManager getWaypointManager() {
        return waypointManager;
    }

    // Social module getters

    public SocialConfiguration getSocialConfiguration() {
        return socialConfiguration;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    /**
     * Returns the same object as getPartyManager(), typed as PartyProvider.
     */
    public PartyProvider getPartyProvider() {
        return partyProvider;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }
}
