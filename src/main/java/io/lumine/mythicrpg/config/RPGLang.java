/*
 * Resolves message text through the shared Language base, reading from "config/lang" under the
 * name "mythicrpg", and sends it to command senders in plain, success, error or editor styles. The
 * constructor stores itself in a static field, and every static helper reads through that field,
 * so an RPGLang must be constructed before any helper is called, or the first lookup dereferences
 * null. Each LangKey constant supplies a lookup path and default text. The send helpers resolve
 * the text with the caller's arguments and send nothing when the result is null or empty. reload
 * re-reads the base data and then looks up every key once.
 */
package io.lumine.mythicrpg.config;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.locale.Language;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RPGLang extends Language {
    /**
     * Shared handle that the static helpers depend on; it is assigned only in the constructor, so
     * constructing a second RPGLang replaces the one the helpers use.
     */
    private static RPGLang instance;

    private static RPGLang inst() {
        return instance;
    }

    /**
     * Passes the constant's path and default text to getString together with the caller's
     * arguments. For example, SPELL_BINDING_SUCCESS's default holds {0} and {1}, so callers pass
     * the spell first and the slot second.
     */
    public static String get(LangKey key, Object... args) {
        return instance.getString(key.key, key.defaultValue, args);
    }

    /**
     * String-keyed lookup shared by the private and public overloads below; it lets a message be
     * requested by a raw path and default text that need not belong to any LangKey constant.
     */
    private static String get(String key, String defaultValue, Object... args) {
        return instance.getString(key, defaultValue, args);
    }

    /**
     * Unpacks the constant into path and default text so the blank-message check lives in one
     * place, the string-keyed overload.
     */
    public static void send(CommandSender sender, LangKey key, Object... args) {
        send(sender, key.key, key.defaultValue, args);
    }

    /**
     * Sends through CommandHelper in its plain style.
     */
    private static void send(CommandSender sender, String key, String defaultValue, Object... args) {
        String message = get(key, defaultValue, args);
        // A message that resolves to null or to an empty string produces no output, so blanking an
        // entry suppresses that message rather than sending an empty line.
        if (message != null && !message.isEmpty()) {
            CommandHelper.send(sender, message);
        }
    }

    /**
     * Success-styled variant; like send, it reduces the constant to its path and default before
     * the lookup.
     */
    public static void sendSuccess(CommandSender sender, LangKey key, Object... args) {
        sendSuccess(sender, key.key, key.defaultValue, args);
    }

    /**
     * Public, unlike the plain and error string overloads, so callers can send a success message
     * for a path that has no LangKey constant.
     */
    public static void sendSuccess(CommandSender sender, String key, String defaultValue, Object... args) {
        String message = get(key, defaultValue, args);
        // The string handed to CommandHelper comes from a second lookup with the same arguments;
        // the check here uses the first.
        if (message != null && !message.isEmpty()) {
            CommandHelper.sendSuccess(sender, get(key, defaultValue, args));
        }
    }

    /**
     * Error-styled variant; it follows the same route as send, through a string-keyed overload
     * that drops blank messages.
     */
    public static void sendError(CommandSender sender, LangKey key, Object... args) {
        sendError(sender, key.key, key.defaultValue, args);
    }

    /**
     * Kept private, so error messages reach outside callers only through LangKey constants.
     */
    private static void sendError(CommandSender sender, String key, String defaultValue, Object... args) {
        String message = get(key, defaultValue, args);
        if (message != null && !message.isEmpty()) {
            CommandHelper.sendError(sender, get(key, defaultValue, args));
        }
    }

    /**
     * Editor-message variant; it takes a Player rather than any CommandSender, which is what
     * CommandHelper.sendEditorMessage receives.
     */
    public static void sendEditorMessage(Player sender, LangKey key, Object... args) {
        sendEditorMessage(sender, key.key, key.defaultValue, args);
    }

    /**
     * Public string-keyed form; the resolved text is wrapped in a one-element array because
     * CommandHelper.sendEditorMessage takes an array of lines.
     */
    public static void sendEditorMessage(Player sender, String key, String defaultValue, Object... args) {
        String message = get(key, defaultValue, args);
        if (message != null && !message.isEmpty()) {
            CommandHelper.sendEditorMessage(sender, new String[]{message});
        }
    }

    /**
     * Registers with the MythicBukkit instance rather than this plugin, using the lang path and
     * name given to super, and then publishes itself for the static helpers.
     */
    public RPGLang(MythicRPG plugin) {
        super(MythicBukkit.inst(), "config/lang", "mythicrpg");
        instance = this;
    }

    /**
     * The base reload must run first so that the lookups that follow read the freshly loaded data
     * rather than the previous contents.
     */
    @Override
    public void reload() {
        super.reload();

        // Looks up every constant once with no arguments and discards the result; because the loop
        // iterates values(), a newly added constant is included without any other change here.
        for (LangKey key : LangKey.values()) {
            get(key.key, key.defaultValue);
        }
    }

    /**
     * Each constant pairs a dotted lookup path with default text. Several defaults open with
     * angle-bracket tags such as <red> and contain numbered slots such as {0}, which callers must
     * fill in order.
     */
    public enum LangKey {
        ARCHETYPE_CHANGE_SUCCESS_MULTI("archetype.change.success.group", "<aqua>Your {0} has been changed to {1}"),
        ARCHETYPE_CHANGE_SUCCESS_SINGLE("archetype.change.success.single", "<aqua>You have learned the {0} skill"),
        ARCHETYPE_GROUP_INVALID("archetype.group.invalid", "Archetype group not found"),
        ARCHETYPE_GROUP_PREMIUM_REQUIRED("archetype.group.premium-required", "This archetype group requires MythicRPG Premium. Free supports two groups."),
        ARCHETYPE_INVALID("archetype.invalid", "Archetype not found"),
        COMMAND_ERROR_PLAYER_NOT_FOUND("command.error.player.not-found", "Player not found"),
        COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE("command.error.player.no-active-profile", "No profile currently loaded for player"),
        COMMAND_RELOADED("command.reload.reloaded", "MythicRPG has been reloaded!"),
        EDITOR_CANCEL_WORD("editor.cancel-word", "cancel"),
        /**
         * This is only message text; the 1 to 32767 range it states is not checked by anything in
         * this class.
         */
        PROFILE_ERROR_INVALID_SLOT_NUMBER("profile.error.invalid.number", "Profile slot must be an integer between 1 and 32767"),
        PROFILE_ERROR_PREMIUM_REQUIRED("profile.error.premium-required", "Additional characters and profile management require MythicRPG Premium."),
        PROFILE_ERROR_LIMIT_REACHED("profile.error.limit-reached", "This player has reached the configured character limit."),
        PROFILE_ERROR_SLOT_OCCUPIED("profile.error.slot-occupied", "That profile slot is already occupied."),
        PROFILE_ERROR_BUSY("profile.error.busy", "A profile change is already in progress. Try again when it finishes."),
        PROFILE_ERROR_RECOVERY_REQUIRED("profile.error.recovery-required", "The active profile requires recovery."),
        PROFILE_ERROR_NOT_FOUND("profile.error.not-found", "That profile could not be found."),
        PROFILE_ERROR_DELETE_FAILED("profile.error.delete-failed", "The profile could not be deleted."),
        SPELL_BINDING_BIND_SLOT("spell.binding.bind-slot", "Enter the slot you'd like to bind the spell to."),
        SPELL_BINDING_INVALID_SLOT("spell.binding.invalid-slot",  "That slot is not bindable"),
        SPELL_BINDING_SUCCESS("spell.binding.success", "Bound Spell {0} to slot {1}"),
        SPELL_BINDING_UNBOUND_SLOT("spell.binding.unbound-slot", "Unbound spell from slot {0}"),
        SPELL_CAST_FAILED_COOLDOWN("spell.cast.failed.cooldown", "<red>Cast Failed: Ability is on cooldown."),
        SPELL_CAST_FAILED_GLOBAL_COOLDOWN("spell.cast.failed.global-cooldown", "<red>Cast Failed: You are casting too quickly."),
        SPELL_CAST_FAILED_CONDITIONS("spell.cast.failed.conditions", "<red>Cast Failed: That ability is not usable right now."),
        SPELL_CAST_FAILED_NO_TARGET("spell.cast.failed.no-target", "<red>Cast Failed: No target found."),
        SPELL_CAST_FAILED_REAGENTS("spell.cast.failed.reagents", "<red>Cast Failed: Missing required reagents."),
        SPELL_CAST_FAILED_UNKNOWN("spell.cast.failed.unknown", "<red>Cast Failed: Unknown spell."),
        SPELL_CAST_FAILED_ALREADY_CASTING("spell.cast.failed.already-casting", "<red>Cast Failed: You are already casting."),
        SPELL_CAST_SUCCESS("spell.cast.success", "Casting spell <yellow>{0}"),
        SPELL_ERROR_INVALID_LEVEL("spell.error.invalid-level", "Spell level must be a number"),
        SPELL_ERROR_NOT_BINDABLE("spell.error.not-bindable", "That spell is not bindable"),
        SPELL_ERROR_NOT_FOUND("spell.error.not-found", "Spell not found"),
        SPELL_FORGET_SUCCESS("spell.forget.success", "<yellow>You forgot the spell {0}"),
        SPELL_LEARN_SUCCESS("spell.learn.success", "<green>You learned the spell {0}"),
        SPELL_TOME_CRUMBLE("spell.tome.crumble", "<gray><italicized>The tome crumbles to dust after you read it."),
        SPELL_TOME_SPELL_INVALID("spell.tome.invalid", "<gray><italicized>The pages are no longer legible."),
        SPELL_TOME_SPELL_KNOWN("spell.tome.known", "<gray><italicized>You already know that spell."),
        SPELL_TOME_SPELL_LEARN("spell.tome.learn", "<green>You learned the spell {0}"),
        SPELL_TOME_SPELL_UNLEARNABLE("spell.tome.unlearnable", "<red>You lack the ability to read this tome."),
        SOCIAL_PLAYER_NOT_FOUND("social.error.player-not-found", "<red>Player not found or offline."),
        SOCIAL_PLAYERS_ONLY("social.error.players-only", "<red>Only players can use this command."),
        PARTY_INVITE_SELF("party.error.invite-self", "<red>You cannot invite yourself."),
        PARTY_TARGET_ALREADY_IN("party.error.target-already-in", "<red>{0} is already in a party."),
        PARTY_NOT_LEADER("party.error.not-leader", "<red>Only the party leader can do that."),
        PARTY_FULL("party.error.full", "<red>The party is full."),
        PARTY_NOT_IN("party.error.not-in", "<red>You are not in a party."),
        PARTY_ALREADY_IN("party.error.already-in", "<red>You are already in a party."),
        PARTY_TARGET_NOT_MEMBER("party.error.target-not-member", "<red>{0} is not in your party."),
        PARTY_KICK_SELF("party.error.kick-self", "<red>Use /party leave to leave your own party."),
        PARTY_INVITE_SENT("party.invite.sent", "<green>Invited {0} to your party."),
        PARTY_INVITE_RECEIVED("party.invite.received", "<yellow>{0} invited you to their party. Use <white>/party accept</white> to join."),
        PARTY_INVITE_NONE("party.invite.none", "<red>You have no pending party invite."),
        PARTY_INVITE_EXPIRED("party.invite.expired", "<red>That party invite has expired."),
        PARTY_INVITE_DENIED("party.invite.denied", "<gray>You declined the party invite."),
        PARTY_INVITE_DENIED_INVITER("party.invite.denied-inviter", "<gray>{0} declined your party invite."),
        PARTY_CREATED("party.created", "<green>You created a party."),
        PARTY_JOINED("party.joined", "<green>You joined {0}'s party."),
        PARTY_MEMBER_JOINED("party.member.joined", "<aqua>{0} joined the party."),
        PARTY_LEFT("party.left", "<gray>You left the party."),
        PARTY_MEMBER_LEFT("party.member.left", "<gray>{0} left the party."),
        PARTY_KICKED("party.kicked", "<red>You were removed from the party."),
        PARTY_MEMBER_KICKED("party.member.kicked", "<gray>{0} was removed from the party."),
        PARTY_PROMOTED("party.promoted", "<green>You promoted {0} to party leader."),
        PARTY_LEADER_CHANGED("party.leader.changed", "<aqua>{0} is now the party leader."),
        PARTY_DISBANDED("party.disbanded", "<gray>The party has been disbanded."),
        PARTY_CHAT_ON("party.chat.on", "<green>Party chat enabled."),
        PARTY_CHAT_OFF("party.chat.off", "<gray>Party chat disabled."),
        /**
         * Takes two arguments: {0} is shown before the colon and {1} after it.
         */
        PARTY_CHAT_FORMAT("party.chat.format", "<dark_aqua>[Party] <aqua>{0}<gray>: <white>{1}"),
        /**
         * {0} and {1} are printed as a fraction between slashes, so callers pass the numerator
         * first and the denominator second.
         */
        PARTY_LIST_HEADER("party.list.header", "<gold>Party <gray>({0}/{1})<gold>:"),
        PARTY_LIST_LEADER("party.list.leader", "<yellow> ★ {0}"),
        PARTY_LIST_MEMBER("party.list.member", "<gray> - {0}"),
        FRIEND_ADD_SELF("friend.error.add-self", "<red>You cannot add yourself."),
        FRIEND_ALREADY("friend.error.already", "<red>{0} is already your friend."),
        FRIEND_MAX("friend.error.max", "<red>You have reached the maximum number of friends."),
        FRIEND_NOT_FRIEND("friend.error.not-friend", "<red>{0} is not your friend."),
        FRIEND_REQUEST_PENDING("friend.request.pending", "<red>You already have a pending request to {0}."),
        FRIEND_REQUEST_SENT("friend.request.sent", "<green>Friend request sent to {0}."),
        /**
         * {0} appears twice, so the single argument fills both the sentence and the suggested
         * command.
         */
        FRIEND_REQUEST_RECEIVED("friend.request.received", "<yellow>{0} sent you a friend request. Use <white>/friend accept {0}</white>."),
        FRIEND_REQUEST_NONE("friend.request.none", "<red>You have no pending friend request from {0}."),
        FRIEND_ADDED("friend.added", "<green>You are now friends with {0}."),
        FRIEND_REQUEST_DENIED("friend.request.denied", "<gray>You declined {0}'s friend request."),
        FRIEND_REMOVED("friend.removed", "<gray>Removed {0} from your friends."),
        FRIEND_ONLINE_NOTIFY("friend.notify.online", "<green>{0} is now online."),
        FRIEND_OFFLINE_NOTIFY("friend.notify.offline", "<gray>{0} went offline."),
        FRIEND_LIST_HEADER("friend.list.header", "<gold>Friends <gray>({0})<gold>:"),
        FRIEND_LIST_ONLINE("friend.list.online", "<green> ● {0}"),
        FRIEND_LIST_OFFLINE("friend.list.offline", "<gray> ○ {0}"),
        FRIEND_REQUESTS_HEADER("friend.requests.header", "<gold>Pending friend requests:"),
        FRIEND_REQUESTS_NONE("friend.requests.none", "<gray>You have no pending friend requests."),
        /**
         * The semicolon ends the constant list; new constants go before it, each with a unique
         * path.
         */
        FRIEND_REQUESTS_ENTRY("friend.requests.entry", "<yellow> - {0}");

        /**
         * These fields are assigned only in the constructor. The enclosing class reads them
         * directly as key.key and key.defaultValue, which Java allows for private members of a
         * nested type.
         */
        private String key;
        private String defaultValue;

        private LangKey(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Accessor for code outside RPGLang, which cannot read the private field directly.
         */
        public String getKey() {
            return key;
        }

        /**
         * Accessor for the fallback text, for callers outside RPGLang.
         */
        public String getDefaultValue() {
            return defaultValue;
        }
    }

}
