/*
 * Exposes the party and friends settings of the Social block as typed getters. Each getter reads a
 * static property through this holder on every call, and most numeric values are clamped to a
 * floor. The shared experience, shared loot and chat flags also require the party master flag. Two
 * static helpers read the master flags straight from the RPG scope config, without an instance.
 * load and unload are empty.
 */
package io.lumine.mythicrpg.social;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.DoubleProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.EnumProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythicrpg.MythicRPG;

import java.util.Objects;

/**
 * Parsed view over the {@code Social:} config block. All values are resolved through
 * {@link PropertyHolder} properties (under the {@link Scope#RPG} scope) with the defaults shown below.
 *
 * <pre>{@code
 * Social:
 *   Party:
 *     Enabled: true
 *     MaxSize: 5
 *     InviteExpirySeconds: 60
 *     SharedExperience:
 *       Enabled: true
 *       Radius: 30
 *       Mode: REPLICATE            # REPLICATE | SPLIT
 *       ShareMultiplier: 1.0
 *     SharedLoot:
 *       Enabled: true
 *       Mode: ROUND_ROBIN          # ROUND_ROBIN | SHARE
 *       Radius: 30
 *     Chat:
 *       Enabled: true
 *   Friends:
 *     Enabled: true
 *     MaxFriends: 100
 *     RequestExpirySeconds: 120
 * }</pre>
 */
public class SocialConfiguration extends ReloadableModule<MythicRPG> implements PropertyHolder {

    // Party: general
    private static final BooleanProp PARTY_ENABLED = Property.Boolean(Scope.RPG, "Party.Enabled", true);
    private static final IntProp PARTY_MAX_SIZE = Property.Int(Scope.RPG, "Party.MaxSize", 5);
    private static final IntProp PARTY_INVITE_EXPIRY = Property.Int(Scope.RPG, "Party.InviteExpirySeconds", 60);
    // Party: shared experience
    private static final BooleanProp PARTY_SHARED_XP = Property.Boolean(Scope.RPG, "Party.SharedExperience.Enabled", true);
    private static final IntProp PARTY_SHARED_XP_RADIUS = Property.Int(Scope.RPG, "Party.SharedExperience.Radius", 30);
    private static final EnumProp<SharedExperienceMode> PARTY_SHARED_XP_MODE = Property.Enum(Scope.RPG, SharedExperienceMode.class, "Party.SharedExperience.Mode", SharedExperienceMode.REPLICATE);
    private static final DoubleProp PARTY_SHARED_XP_MULTIPLIER = Property.Double(Scope.RPG, "Party.SharedExperience.ShareMultiplier", 1.0);
    // Party: shared loot
    private static final BooleanProp PARTY_SHARED_LOOT = Property.Boolean(Scope.RPG, "Party.SharedLoot.Enabled", true);
    private static final EnumProp<LootDistributionMode> PARTY_LOOT_MODE = Property.Enum(Scope.RPG, LootDistributionMode.class, "Party.SharedLoot.Mode", LootDistributionMode.ROUND_ROBIN);
    private static final IntProp PARTY_SHARED_LOOT_RADIUS = Property.Int(Scope.RPG, "Party.SharedLoot.Radius", 30);
    // Party: chat
    private static final BooleanProp PARTY_CHAT = Property.Boolean(Scope.RPG, "Party.Chat.Enabled", true);

    // Friends
    private static final BooleanProp FRIENDS_ENABLED = Property.Boolean(Scope.RPG, "Friends.Enabled", true);
    private static final IntProp FRIENDS_MAX = Property.Int(Scope.RPG, "Friends.MaxFriends", 100);
    private static final IntProp FRIENDS_REQUEST_EXPIRY = Property.Int(Scope.RPG, "Friends.RequestExpirySeconds", 120);

    private final String propertyNode = "Social";

    public SocialConfiguration(MythicRPG plugin) {
        super(plugin, false);
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
    }

    @Override
    public void unload() {
    }

    // Top-level
    public boolean isEnabled() {
        // Social as a whole counts as enabled if either party or friends is on; only both off
        // disables it.
        return this.isPartyEnabled() || this.isFriendsEnabled();
    }

    public boolean isPartyEnabled() {
        return PARTY_ENABLED.get(this);
    }

    public boolean isFriendsEnabled() {
        return FRIENDS_ENABLED.get(this);
    }

    /** Reads the party flag directly from the RPG config. */
    public static boolean isSocialPartyEnabled() {
        // Reads the full key "Social.Party.Enabled" with default true straight from the config, so
        // it works without an instance.
        return Scope.RPG.getConfig().getBoolean("Social.Party.Enabled", true);
    }

    // Party size
    public int getPartyMaxSize() {
        // Floor of 2: a MaxSize of 1 or 0 becomes 2; larger values pass through unchanged.
        return Math.max(2, PARTY_MAX_SIZE.get(this));
    }

    public int getPartyInviteExpirySeconds() {
        // Floor of 5 seconds: an expiry of 0 becomes 5.
        return Math.max(5, PARTY_INVITE_EXPIRY.get(this));
    }

    // Party shared experience
    public boolean isSharedExperienceEnabled() {
        // Gated by the party flag: with Party.Enabled false, this is false even when
        // SharedExperience.Enabled is true.
        return this.isPartyEnabled() && PARTY_SHARED_XP.get(this);
    }

    public int getSharedExperienceRadius() {
        // A negative radius becomes 0; there is no upper limit.
        return Math.max(0, PARTY_SHARED_XP_RADIUS.get(this));
    }

    public SharedExperienceMode getSharedExperienceMode() {
        // The mode is not clamped; the enum property's result is returned directly.
        return PARTY_SHARED_XP_MODE.get(this);
    }

    public double getSharedExperienceMultiplier() {
        // A negative multiplier becomes 0.0. There is no upper bound, so 2.5 stays 2.5.
        return Math.max(0.0D, PARTY_SHARED_XP_MULTIPLIER.get(this));
    }

    // Party shared loot
    public boolean isSharedLootEnabled() {
        // Shared loot also requires the party flag to be on.
        return this.isPartyEnabled() && PARTY_SHARED_LOOT.get(this);
    }

    public LootDistributionMode getLootDistributionMode() {
        return PARTY_LOOT_MODE.get(this);
    }

    public int getSharedLootRadius() {
        // Clamped the same way as the experience radius: -10 becomes 0.
        return Math.max(0, PARTY_SHARED_LOOT_RADIUS.get(this));
    }

    // Party chat
    public boolean isPartyChatEnabled() {
        // Party chat is off whenever parties are off.
        return this.isPartyEnabled() && PARTY_CHAT.get(this);
    }

    // Friends
    /** Reads the friends flag directly from the RPG config. */
    public static boolean isSocialFriendsEnabled() {
        // Reads "Social.Friends.Enabled" directly with default true, bypassing the property
        // holder.
        return Scope.RPG.getConfig().getBoolean("Social.Friends.Enabled", true);
    }

    public int getMaxFriends() {
        // Floor of 1, so a MaxFriends of 0 still allows one friend.
        return Math.max(1, FRIENDS_MAX.get(this));
    }

    public int getFriendRequestExpirySeconds() {
        // Floor of 5 seconds, the same as the party invite expiry.
        return Math.max(5, FRIENDS_REQUEST_EXPIRY.get(this));
    }

    public String getPropertyNode() {
        Objects.requireNonNull(this);
        // Returns the same node name that the propertyNode field holds.
        return "Social";
    }
}
