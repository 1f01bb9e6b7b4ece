/*
 * Keeps a static registry of experience source types, each pairing a handler class with an
 * optional listener class and a set of lookup names. Each constant is built through register,
 * which stores the same instance in one ordered map under its key and each alias, every name both
 * as given and with underscores removed, and every map key passed through
 * ExperienceFormatting.normalizeKey. get normalizes the lookup string the same way, so config text
 * can name a type by any of those spellings. createHandler and createListener then build instances
 * reflectively from the stored classes, logging and returning null on failure rather than
 * throwing.
 */
package io.lumine.mythicrpg.experience;

import com.google.common.collect.Maps;

import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.experience.sources.BlockBreakSource;
import io.lumine.mythicrpg.experience.sources.BlockPlaceSource;
import io.lumine.mythicrpg.experience.sources.BrewingSource;
import io.lumine.mythicrpg.experience.sources.CastSpellSource;
import io.lumine.mythicrpg.experience.sources.CraftItemSource;
import io.lumine.mythicrpg.experience.sources.CustomSource;
import io.lumine.mythicrpg.experience.sources.DamagedSource;
import io.lumine.mythicrpg.experience.sources.DamagingSource;
import io.lumine.mythicrpg.experience.sources.EatingSource;
import io.lumine.mythicrpg.experience.sources.EnchantingSource;
import io.lumine.mythicrpg.experience.sources.FarmingSource;
import io.lumine.mythicrpg.experience.sources.FishingSource;
import io.lumine.mythicrpg.experience.sources.JumpingSource;
import io.lumine.mythicrpg.experience.sources.KillEntitySource;
import io.lumine.mythicrpg.experience.sources.KillMythicMobSource;
import io.lumine.mythicrpg.experience.sources.MovingSource;
import io.lumine.mythicrpg.experience.sources.RepairItemSource;
import io.lumine.mythicrpg.experience.sources.SmeltSource;
import io.lumine.mythicrpg.experience.sources.UseResourceSource;
import io.lumine.mythicrpg.experience.sources.VanillaSource;
import io.lumine.mythicrpg.experience.sources.listeners.BlockBreakSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.BlockPlaceSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.BrewingSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.CraftItemSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.DamagedSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.DamagingSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.EatingSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.EnchantingSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.FarmingSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.FishingSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.JumpingSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.KillEntitySourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.KillMythicMobSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.MovingListener;
import io.lumine.mythicrpg.experience.sources.listeners.RepairItemSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.SmeltSourceListener;
import io.lumine.mythicrpg.experience.sources.listeners.VanillaSourceListener;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExperienceSourceType {

    /**
     * Must stay declared before the constants: static fields initialize in textual order, so
     * register would find this map still null if it came later. A LinkedHashMap keeps registration
     * order, which values relies on, and many keys map to one instance.
     */
    private static final Map<String, ExperienceSourceType> SOURCES = Maps.newLinkedHashMap();

    /**
     * Before normalization this registers BLOCK_BREAK, BLOCKBREAK, BREAK_BLOCK, BREAKBLOCK, MINE
     * and MINING; names without underscores, such as MINE, are simply put twice with the same
     * value.
     */
    public static final ExperienceSourceType BLOCK_BREAK = register("BLOCK_BREAK", BlockBreakSource.class, BlockBreakSourceListener.class, "BREAK_BLOCK", "MINE", "MINING");
    public static final ExperienceSourceType BLOCK_PLACE = register("BLOCK_PLACE", BlockPlaceSource.class, BlockPlaceSourceListener.class, "PLACE_BLOCK", "BUILD", "BUILDING");
    public static final ExperienceSourceType BREWING = register("BREWING", BrewingSource.class, BrewingSourceListener.class, "BREW", "BREW_ITEM");
    /**
     * CAST_SPELL, CUSTOM and USE_RESOURCE pass a null listener class, so hasListener is false for
     * them and createListener returns null.
     */
    public static final ExperienceSourceType CAST_SPELL = register("CAST_SPELL", CastSpellSource.class, null, "SPELL_CAST", "SPELL", "CAST");
    public static final ExperienceSourceType CONSUME_ITEM = register("CONSUME_ITEM", EatingSource.class, EatingSourceListener.class, "EATING", "EAT", "EAT_ITEM");
    public static final ExperienceSourceType CRAFT_ITEM = register("CRAFT_ITEM", CraftItemSource.class, CraftItemSourceListener.class, "CRAFT", "CRAFTING");
    /**
     * CUSTOM and VANILLA have no aliases and their keys contain no underscore, so each is
     * registered under a single raw spelling.
     */
    public static final ExperienceSourceType CUSTOM = register("CUSTOM", CustomSource.class, null);
    public static final ExperienceSourceType DAMAGED = register("DAMAGED", DamagedSource.class, DamagedSourceListener.class, "TAKE_DAMAGE");
    public static final ExperienceSourceType DAMAGING = register("DAMAGING", DamagingSource.class, DamagingSourceListener.class, "DEAL_DAMAGE");
    public static final ExperienceSourceType ENCHANTING = register("ENCHANTING", EnchantingSource.class, EnchantingSourceListener.class, "ENCHANT", "ENCHANT_ITEM");
    public static final ExperienceSourceType FARMING = register("FARMING", FarmingSource.class, FarmingSourceListener.class, "HARVEST", "HARVEST_CROP");
    public static final ExperienceSourceType FISHING = register("FISHING", FishingSource.class, FishingSourceListener.class, "FISH", "CATCH_FISH");
    public static final ExperienceSourceType JUMPING = register("JUMPING", JumpingSource.class, JumpingSourceListener.class, "JUMP");
    public static final ExperienceSourceType KILL_ENTITY = register("KILL_ENTITY", KillEntitySource.class, KillEntitySourceListener.class, "KILL_MOB", "KILL_MOBS", "KILL_ENTITIES");
    public static final ExperienceSourceType KILL_MYTHIC = register("KILL_MYTHIC", KillMythicMobSource.class, KillMythicMobSourceListener.class, "KILL_MYTHIC_MOB", "KILL_MYTHIC_ENTITIES");
    public static final ExperienceSourceType MOVING = register("MOVING", MovingSource.class, MovingListener.class, "MOVE", "WALK");
    public static final ExperienceSourceType REPAIR_ITEM = register("REPAIR_ITEM", RepairItemSource.class, RepairItemSourceListener.class, "REPAIR", "MEND");
    public static final ExperienceSourceType SMELT = register("SMELT", SmeltSource.class, SmeltSourceListener.class, "SMELTING", "FURNACE");
    public static final ExperienceSourceType USE_RESOURCE = register("USE_RESOURCE", UseResourceSource.class, null, "RESOURCE_USE", "SPEND_RESOURCE");
    public static final ExperienceSourceType VANILLA = register("VANILLA", VanillaSource.class, VanillaSourceListener.class);

    private final String key;
    private final Class<? extends ExperienceSourceHandler> handlerClass;
    private final Class<? extends ExperienceSourceListener> listenerClass;
    /**
     * Stored as passed; lookups go through SOURCES, not this array.
     */
    private final String[] aliases;

    /**
     * Private, so the only instances are the ones register builds for the constants above.
     */
    private ExperienceSourceType(@NotNull String key,
                                 @NotNull Class<? extends ExperienceSourceHandler> handlerClass,
                                 @Nullable Class<? extends ExperienceSourceListener> listenerClass,
                                 @NotNull String... aliases) {
        this.key = key;
        this.handlerClass = handlerClass;
        this.listenerClass = listenerClass;
        this.aliases = aliases;
    }

    /**
     * Normalizes the input with the same function used at registration, so any spelling that
     * normalizes to a registered key finds its type; null input or an unregistered key gives null.
     */
    @Nullable
    public static ExperienceSourceType get(@Nullable String source) {
        if (source == null) {
            return null;
        }

        return SOURCES.get(ExperienceFormatting.normalizeKey(source));
    }

    /**
     * SOURCES holds each type once per registered name, so distinct collapses them to one entry
     * per type while keeping the map's insertion order, which is declaration order: BLOCK_BREAK
     * first, VANILLA last. The returned collection cannot be modified.
     */
    @NotNull
    public static Collection<ExperienceSourceType> values() {
        return Collections.unmodifiableCollection(SOURCES.values().stream().distinct().toList());
    }

    public boolean hasListener() {
        return this.listenerClass != null;
    }

    /**
     * Needs a public constructor taking (ExperienceManager, ExperienceSourceGroup, Map) on the
     * handler class; if it is missing or throws, the key and message are logged and null is
     * returned, so callers must check for null.
     */
    @Nullable
    public ExperienceSourceHandler createHandler(@NotNull ExperienceManager manager,
                                                 @NotNull ExperienceSourceGroup experienceSourceGroup,
                                                 @NotNull Map<?, ?> config) {
        try {
            var constructor = this.handlerClass.getConstructor(ExperienceManager.class, ExperienceSourceGroup.class, Map.class);
            return constructor.newInstance(manager, experienceSourceGroup, config);

        } catch (Throwable ex) {
            MythicLogger.error("Failed to create experience handler {0}: {1}", this.key, ex.getMessage());
            return null;
        }
    }

    /**
     * Same reflective pattern as createHandler, but needs a public constructor taking only
     * ExperienceManager; returns null without logging when the type has no listener class.
     */
    @Nullable
    public ExperienceSourceListener createListener(@NotNull ExperienceManager manager) {
        if (this.listenerClass == null) {
            return null;
        }

        try {
            var constructor = this.listenerClass.getConstructor(ExperienceManager.class);
            return constructor.newInstance(manager);

        } catch (Throwable ex) {
            MythicLogger.error("Failed to create experience listener {0}: {1}", this.key, ex.getMessage());
            return null;
        }
    }

    /**
     * Returns the canonical key, never an alias.
     */
    @Override
    public String toString() {
        return this.key;
    }

    /**
     * Because Map.put replaces, a later registration whose normalized name matches an earlier one
     * takes that entry over, so declaration order decides collisions. Returns the instance so it
     * can initialize its constant.
     */
    @NotNull
    private static ExperienceSourceType register(@NotNull String key,
                                                 @NotNull Class<? extends ExperienceSourceHandler> handlerClass,
                                                 @Nullable Class<? extends ExperienceSourceListener> listenerClass,
                                                 @NotNull String... aliases) {
        var source = new ExperienceSourceType(key, handlerClass, listenerClass, aliases);
        registerAlias(source, key);
        registerAlias(source, key.replace("_", ""));

        for (var alias : aliases) {
            registerAlias(source, alias);
            registerAlias(source, alias.replace("_", ""));
        }

        return source;
    }

    /**
     * Normalizing here and in get keeps registration and lookup keys in the same form.
     */
    private static void registerAlias(@NotNull ExperienceSourceType source, @NotNull String alias) {
        SOURCES.put(ExperienceFormatting.normalizeKey(alias), source);
    }

    @NotNull
    public String getKey() {
        return this.key;
    }

    @NotNull
    public Class<? extends ExperienceSourceHandler> getHandlerClass() {
        return this.handlerClass;
    }

    @Nullable
    public Class<? extends ExperienceSourceListener> getListenerClass() {
        return this.listenerClass;
    }
}
