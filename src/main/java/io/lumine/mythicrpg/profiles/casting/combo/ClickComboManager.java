/*
 * Turns player input events into click-combo inputs and matches buffered input sequences to
 * castable spells. The constructor runs load, which reads the configuration into the fields and
 * subscribes to six event types. Each handler filters by activator, allowed inputs and the
 * player's active profile, then passes an accepted input to that profile's ClickComboCaster and
 * runs the configured input skill. Buffer queries such as isExactMatch, hasPrefixMatch, castMatch
 * and buildDisplayText rebuild the slot patterns (config base plus archetype overrides) and spell
 * combos for the profile on each call, so they follow current bindings and learned spells.
 * Per-player state is only movement key states and the tick of the last accepted left click, both
 * keyed by player UUID.
 */
package io.lumine.mythicrpg.profiles.casting.combo;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.config.Configuration;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.CastingManager;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.profiles.casting.QuickCastActivator;
import io.lumine.mythicrpg.profiles.casting.QuickCastDisplayLocation;
import io.lumine.mythicrpg.profiles.casting.QuickCastHandler;
import io.lumine.mythicrpg.profiles.casting.bar.types.HUDBar;
import io.lumine.mythicrpg.profiles.casting.bar.types.NothingBar;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.NoopOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextActionBarOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextSubtitleOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextTitleOverlay;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;
import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Input;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Overrides the inherited activate hook below, which opens or closes the click-combo caster when
 * the configured activator fires.
 */
public class ClickComboManager extends QuickCastHandler {

    /**
     * Slot number to pattern, filled from the config's slot keys by loadBaseSlots. Archetype
     * overrides are applied to a copy on each query and are never written into this map.
     */
    private final Map<Integer, ClickComboPattern> baseSlots = new HashMap<>();
    /**
     * Inputs the handlers accept. Unrecognised tokens are dropped, and load falls back to L and R,
     * so the set is never empty after load.
     */
    private final Set<ClickComboInput> allowedInputs = EnumSet.noneOf(ClickComboInput.class);
    private QuickCastDisplayLocation displayLocation = QuickCastDisplayLocation.ACTION_MESSAGE;
    private ClickComboMode mode = ClickComboMode.SLOTS;
    /**
     * Wrapped skill run after each accepted input. Like failedSkill, it stays null when its config
     * list is null or empty, and runSkillForPlayer then does nothing.
     */
    private SkillMechanic inputSkill;
    private SkillMechanic failedSkill;
    /**
     * Last seen pressed state of each movement key per player, so onPlayerInput reacts to presses
     * rather than to held keys.
     */
    private final Map<UUID, MovementState> movementStates = new HashMap<>();
    /**
     * Server tick of each player's last accepted left click, compared in handleLeftClick to drop a
     * second left-click event within the same tick.
     */
    private final Map<UUID, Integer> leftClickTicks = new HashMap<>();
    /**
     * Display text per input. formatToken falls back to the input's own token when no icon is
     * configured.
     */
    private final Map<ClickComboInput, String> iconMap = new EnumMap<>(ClickComboInput.class);

    public ClickComboManager(MythicRPG plugin, CastingManager castingManager, ProfileManager profileManager) {
        super(plugin, castingManager, profileManager);
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        Configuration cfg = plugin.getConfiguration();
        mode = cfg.getClickComboMode();
        displayLocation = getCastingManager().getDisplayLocation();
        inputSkill = getWrappedSkill(cfg.getClickComboInputSkills());
        failedSkill = getWrappedSkill(cfg.getClickComboFailedSkills());

        // Cleared before refilling so a repeated load reflects only the current config. A token
        // that fromToken rejects adds nothing.
        allowedInputs.clear();
        for (String token : cfg.getClickComboAllowedInputs()) {
            ClickComboInput.fromToken(token).ifPresent(allowedInputs::add);
        }
        // Example: if the config lists only unrecognised tokens, the set ends up as {L, R}.
        if (allowedInputs.isEmpty()) {
            allowedInputs.add(ClickComboInput.L);
            allowedInputs.add(ClickComboInput.R);
        }

        loadBaseSlots(plugin);
        loadIconMap();
        // Handlers run at LOWEST priority, so they run before higher-priority listeners of the
        // same event, and those later listeners see any cancellation set here.
        Events.subscribe(PlayerInteractEvent.class, EventPriority.LOWEST)
                .handler(this::onInteract)
                .bindWith(this);
        Events.subscribe(PrePlayerAttackEntityEvent.class, EventPriority.LOWEST)
                .handler(this::onAttack)
                .bindWith(this);
        Events.subscribe(PlayerDropItemEvent.class, EventPriority.LOWEST)
                .handler(this::onDropItem)
                .bindWith(this);
        Events.subscribe(PlayerSwapHandItemsEvent.class, EventPriority.LOWEST)
                .handler(this::onSwapHands)
                .bindWith(this);
        Events.subscribe(PlayerInputEvent.class, EventPriority.LOWEST)
                .handler(this::onPlayerInput)
                .bindWith(this);
        Events.subscribe(PlayerToggleSneakEvent.class, EventPriority.LOWEST)
                .handler(this::onSneakToggle)
                .bindWith(this);
    }

    public void unload() {
        // Nothing to clean up.
    }

    /**
     * These getters read the configuration on every call, so a reloaded configuration applies
     * without calling load again.
     */
    public long getTimeoutMs() {
        return getPlugin().getConfiguration().getClickComboTimeoutMs();
    }

    public int getMaxComboLength() {
        return getPlugin().getConfiguration().getClickComboLength();
    }

    public int getSlotCount() {
        return getPlugin().getConfiguration().getClickComboLength();
    }

    public boolean isSlotMode() {
        return mode == ClickComboMode.SLOTS;
    }

    public boolean isDisableOnInvalidCombo() {
        return getPlugin().getConfiguration().isClickComboDisableOnInvalidCombo();
    }

    public boolean isKeepSessionOpen() {
        return getPlugin().getConfiguration().isClickComboKeepSessionOpen();
    }

    public boolean isAllowInvalidCombos() {
        return getPlugin().getConfiguration().isClickComboAllowInvalidCombos();
    }

    public boolean isVariableLengthCombos() {
        return getPlugin().getConfiguration().isClickComboVariableLengthCombos();
    }

    /**
     * In SPELLS mode this is always true. In slot mode it is true when quick-cast player bindings
     * are off; otherwise the dedicated config flag decides.
     */
    public boolean allowSpellCombosInSlotMode() {
        if (!isSlotMode()) {
            return true;
        }
        Configuration cfg = getPlugin().getConfiguration();
        if (!cfg.isQuickCastPlayerBindings()) {
            return true;
        }
        return cfg.isClickComboAllowSpellCombosWithBindings();
    }

    public boolean isUseMovementKeys() {
        return getPlugin().getConfiguration().isClickComboUseMovementKeys();
    }

    public boolean isFreezeMovementDuringCombo() {
        return getPlugin().getConfiguration().isClickComboFreezeMovementDuringCombo();
    }

    /**
     * Passes false so a slot's pattern is returned even when no spell is bound to that slot. The
     * result is empty when neither the config nor a loaded archetype defines the slot, or when the
     * pattern's raw text is null.
     */
    public Optional<String> getSlotComboRaw(Profile profile, int slot) {
        ClickComboPattern pattern = resolveSlotsForProfile(profile, false).get(slot);
        if (pattern == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(pattern.getRaw());
    }

    /**
     * The switch expression has no default branch, so every QuickCastDisplayLocation constant
     * needs a case here. ITEM_BAR gets a NothingBar and NONE a NoopOverlay. The MYTHICHUD bar
     * takes neither the caster nor the update interval.
     */
    public CastingOverlay createOverlay(Player player, ClickComboCaster caster) {
        int intervalTicks = getPlugin().getConfiguration().getQuickCastDisplayUpdateIntervalTicks();
        return switch (displayLocation) {
            case ACTION_MESSAGE -> new TextActionBarOverlay(player, caster, intervalTicks);
            case TITLE -> new TextTitleOverlay(player, caster, intervalTicks);
            case SUBTITLE -> new TextSubtitleOverlay(player, caster, intervalTicks);
            case MYTHICHUD -> new HUDBar(getPlugin(), player);
            case ITEM_BAR -> new NothingBar();
            case NONE -> new NoopOverlay();
        };
    }

    /**
     * The return value tells onSwapHands and onDropItem whether the activator press was consumed,
     * which decides whether they cancel the vanilla action. It is false when there is no active
     * profile or the profile's quick caster is not a ClickComboCaster.
     */
    @Override
    protected boolean activate(Player player) {
        ProfileWrapper profileWrap = getProfileManager().getProfile(player);
        if (profileWrap == null || profileWrap.getActiveProfile().isEmpty()) {
            return false;
        }

        Profile profile = profileWrap.getActiveProfile().get();
        if (profile.getQuickcaster().isEmpty() || !(profile.getQuickcaster().get() instanceof ClickComboCaster caster)) {
            return false;
        }
        // A visible caster means a session is already open. Pressing the activator again closes it
        // and reports true only when the toggle-cancel option is on; otherwise the press is
        // ignored and false is returned.
        if (!caster.isHidden()) {
            if (getPlugin().getConfiguration().isClickComboToggleActivatorCancels()) {
                caster.terminate();
                return true;
            }
            return false;
        }

        // When the inherited sneak check blocks, the caster stays hidden and the vanilla action is
        // left alone.
        if (isSneakBlocked(player)) {
            return false;
        }
        return caster.enable();
    }

    /**
     * Counts only slot patterns whose slot has a bound, castable spell, because resolveMatch goes
     * through resolveSlotMatch.
     */
    public boolean isExactMatch(Profile profile, List<ClickComboInput> buffer) {
        return resolveMatch(profile, buffer).isPresent();
    }

    /**
     * Passes false to resolveSlotsForProfile, so a pattern on an unbound slot still counts as
     * defined. Example: if slot 2 is unbound and its pattern equals the buffer, this returns true
     * while isExactMatch returns false.
     */
    public boolean isExactComboDefined(Profile profile, List<ClickComboInput> buffer) {
        return switch (mode) {
            case SLOTS -> {
                boolean slotMatch = resolveSlotsForProfile(profile, false).values().stream()
                        .anyMatch(pattern -> pattern.matches(buffer));
                if (slotMatch) {
                    yield true;
                }
                if (allowSpellCombosInSlotMode()) {
                    yield resolveSpellCombos(profile).keySet().stream()
                            .anyMatch(pattern -> pattern.matches(buffer));
                }
                yield false;
            }
            case SPELLS -> resolveSpellCombos(profile).keySet().stream()
                    .anyMatch(pattern -> pattern.matches(buffer));
        };
    }

    /**
     * True when at least one slot or spell pattern accepts the buffer through isPrefixOf. Which
     * sources are searched follows resolvePrefixMatches.
     */
    public boolean hasPrefixMatch(Profile profile, List<ClickComboInput> buffer) {
        return !resolvePrefixMatches(profile, buffer).isEmpty();
    }

    /**
     * Returns false when nothing matches. Otherwise it returns whatever executeAsActive reports
     * for the matched skill.
     */
    public boolean castMatch(Profile profile, List<ClickComboInput> buffer) {
        Optional<LearnedSkill> match = resolveMatch(profile, buffer);
        return match.map(LearnedSkill::executeAsActive).orElse(false);
    }

    /**
     * Runs the configured failure skill. Nothing happens when none is configured or the player has
     * no active profile.
     */
    public void playFailedSound(Player player) {
        runSkillForPlayer(player, failedSkill);
    }

    /**
     * For an empty buffer the display is the configured empty text. Otherwise each input goes
     * through formatToken, joined by the separator inside gold tags. Example: inputs with icons
     * "a" and "b", separator "-", prefix "[" and suffix "]" give "[<gold>a-b</gold>]", with any
     * hints appended after that.
     */
    public String buildDisplayText(Profile profile, List<ClickComboInput> buffer) {
        Configuration cfg = getPlugin().getConfiguration();
        String prefix = cfg.getQuickCastDisplayPrefix();
        String suffix = cfg.getQuickCastDisplaySuffix();
        String separator = cfg.getQuickCastDisplaySeparator();

        StringBuilder builder = new StringBuilder();
        if (buffer.isEmpty()) {
            builder.append(cfg.getClickComboEmptyText());
        } else {
            builder.append("<gold>");
            for (int i = 0; i < buffer.size(); i++) {
                if (i > 0) {
                    builder.append(separator);
                }
                builder.append(formatToken(buffer.get(i)));
            }
            builder.append("</gold>");
        }
        // A null or empty prefix or suffix is skipped. The prefix is inserted at index 0, so it
        // also sits before the empty text.
        if (prefix != null && !prefix.isEmpty()) {
            builder.insert(0, prefix);
        }
        if (suffix != null && !suffix.isEmpty()) {
            builder.append(suffix);
        }

        StringBuilder result = new StringBuilder(builder);
        // Hints go after the suffix and use their own prefix, separator and suffix. An empty hint
        // list adds nothing at all, not even the hint prefix.
        if (cfg.isClickComboShowHints()) {
            List<String> hints = resolveNextHints(profile, buffer);
            if (!hints.isEmpty()) {
                result.append(cfg.getClickComboHintPrefix());
                result.append(String.join(cfg.getClickComboHintSeparator(), hints));
                result.append(cfg.getClickComboHintSuffix());
            }
        }
        return result.toString();
    }

    /**
     * Slot patterns take priority. Spell combos are tried only when no bound slot matches and
     * allowSpellCombosInSlotMode permits them.
     */
    private Optional<LearnedSkill> resolveMatch(Profile profile, List<ClickComboInput> buffer) {
        return switch (mode) {
            case SLOTS -> {
                Optional<LearnedSkill> slotMatch = resolveSlotMatch(profile, buffer);
                if (slotMatch.isPresent()) {
                    yield slotMatch;
                }
                if (allowSpellCombosInSlotMode()) {
                    yield resolveSpellMatch(profile, buffer);
                }
                yield Optional.empty();
            }
            case SPELLS -> resolveSpellMatch(profile, buffer);
        };
    }

    /**
     * In slot mode the variable-length setting is passed as resolveSlotPrefixes' requireBoundSpell
     * argument. Unbound slots are therefore dropped from the prefix set only when variable-length
     * combos are enabled.
     */
    private Collection<ClickComboPattern> resolvePrefixMatches(Profile profile, List<ClickComboInput> buffer) {
        return switch (mode) {
            case SLOTS -> {
                List<ClickComboPattern> matches = new ArrayList<>(resolveSlotPrefixes(profile, buffer, isVariableLengthCombos()));
                if (allowSpellCombosInSlotMode()) {
                    matches.addAll(resolveSpellPrefixes(profile, buffer));
                }
                yield matches;
            }
            case SPELLS -> resolveSpellPrefixes(profile, buffer);
        };
    }

    /**
     * For a buffer of n inputs, each accepted pattern longer than n contributes its input at index
     * n. Example: with two buffered inputs, a three-input pattern adds its third input. Patterns
     * sharing the same next input each add it, so a hint can repeat.
     */
    private List<String> resolveNextHints(Profile profile, List<ClickComboInput> buffer) {
        List<String> hints = new ArrayList<>();
        for (ClickComboPattern pattern : resolvePrefixMatches(profile, buffer)) {
            if (pattern.getInputs().size() > buffer.size()) {
                hints.add(formatToken(pattern.getInputs().get(buffer.size())));
            }
        }
        return hints;
    }

    private String formatToken(ClickComboInput input) {
        return iconMap.getOrDefault(input, input.getToken());
    }

    /**
     * Keys that fromToken does not recognise are skipped. Each icon string is stored as read from
     * the config.
     */
    private void loadIconMap() {
        iconMap.clear();
        Configuration cfg = getPlugin().getConfiguration();
        for (String key : cfg.getClickComboIconKeys()) {
            String raw = cfg.getClickComboIcon(key);
            ClickComboInput.fromToken(key).ifPresent(input -> iconMap.put(input, raw));
        }
    }

    /**
     * Returns the first matching slot in HashMap iteration order. If two slots share a pattern,
     * the one that wins is not tied to slot number.
     */
    private Optional<LearnedSkill> resolveSlotMatch(Profile profile, List<ClickComboInput> buffer) {
        Map<Integer, ClickComboPattern> slots = resolveSlotsForProfile(profile, true);
        for (Map.Entry<Integer, ClickComboPattern> entry : slots.entrySet()) {
            if (entry.getValue().matches(buffer)) {
                String spell = profile.getBoundSpellName(entry.getKey());
                if (spell == null) {
                    return Optional.empty();
                }
                return profile.getCastableSpell(spell);
            }
        }
        return Optional.empty();
    }

    /**
     * Collects every slot pattern that accepts the buffer through isPrefixOf. requireBoundSpell
     * decides whether unbound or uncastable slots are searched.
     */
    private Collection<ClickComboPattern> resolveSlotPrefixes(Profile profile, List<ClickComboInput> buffer, boolean requireBoundSpell) {
        List<ClickComboPattern> matches = new ArrayList<>();
        Map<Integer, ClickComboPattern> slots = resolveSlotsForProfile(profile, requireBoundSpell);
        for (ClickComboPattern pattern : slots.values()) {
            if (pattern.isPrefixOf(buffer)) {
                matches.add(pattern);
            }
        }
        return matches;
    }

    /**
     * resolveSpellCombos keys by pattern, so at most one skill can match a given pattern here.
     */
    private Optional<LearnedSkill> resolveSpellMatch(Profile profile, List<ClickComboInput> buffer) {
        Map<ClickComboPattern, LearnedSkill> combos = resolveSpellCombos(profile);
        for (Map.Entry<ClickComboPattern, LearnedSkill> entry : combos.entrySet()) {
            if (entry.getKey().matches(buffer)) {
                return Optional.of(entry.getValue());
            }
        }
        return Optional.empty();
    }

    private Collection<ClickComboPattern> resolveSpellPrefixes(Profile profile, List<ClickComboInput> buffer) {
        List<ClickComboPattern> matches = new ArrayList<>();
        Map<ClickComboPattern, LearnedSkill> combos = resolveSpellCombos(profile);
        for (Map.Entry<ClickComboPattern, LearnedSkill> entry : combos.entrySet()) {
            if (entry.getKey().isPrefixOf(buffer)) {
                matches.add(entry.getKey());
            }
        }
        return matches;
    }

    /**
     * Builds a new map on each call: a copy of baseSlots, then each loaded archetype's overrides
     * put over it, then, if requested, removal of slots with no bound spell or whose bound spell
     * getCastableSpell does not return. Callers may change the result without touching baseSlots.
     */
    private Map<Integer, ClickComboPattern> resolveSlotsForProfile(Profile profile, boolean requireBoundSpell) {
        Map<Integer, ClickComboPattern> resolved = new HashMap<>(baseSlots);
        for (Archetype archetype : profile.getLoadedArchetypes().values()) {
            if (archetype.getClickComboOverrides().isEmpty()) {
                continue;
            }
            for (Map.Entry<Integer, ClickComboPattern> entry : archetype.getClickComboOverrides().entrySet()) {
                // This fires only for a slot already set by another archetype. Overriding a base
                // slot from the config is normal. The last archetype in iteration order wins.
                if (resolved.get(entry.getKey()) != baseSlots.get(entry.getKey())) {
                    // The check compares references. A slot absent from both maps compares null
                    // with null and logs nothing. A slot first added by an archetype differs from
                    // the base's null, so a second archetype writing that slot logs this error.
                    MythicLogger.error("Duplicate click combo override for slot {0} in archetype {1}. Using last loaded override.",
                            entry.getKey(), archetype.getInternalName());
                }
                resolved.put(entry.getKey(), entry.getValue());
            }
        }
        // Example: slots 1 and 2 are defined, but only slot 1 is bound to a castable spell, so the
        // result keeps only slot 1.
        if (requireBoundSpell) {
            resolved.entrySet().removeIf(entry -> {
                String spellName = profile.getBoundSpellName(entry.getKey());
                if (spellName == null) {
                    return true;
                }
                return profile.getCastableSpell(spellName).isEmpty();
            });
        }
        return resolved;
    }

    /**
     * Rebuilt from the learned skills on every call, parsing each raw combo string again. Skills
     * that getCastableSpell does not return, and strings that ClickComboParser rejects, are
     * skipped without logging.
     */
    private Map<ClickComboPattern, LearnedSkill> resolveSpellCombos(Profile profile) {
        Map<ClickComboPattern, LearnedSkill> combos = new HashMap<>();
        for (Map.Entry<String, ProfileSpellData> entry : profile.getLearnedSkills().entrySet()) {
            Optional<LearnedSkill> learnedOpt = profile.getCastableSpell(entry.getKey());
            if (learnedOpt.isEmpty()) {
                continue;
            }
            LearnedSkill learned = learnedOpt.get();
            Spell spell = learned.getSkill();
            if (spell.getClickCombos().isEmpty()) {
                continue;
            }
            for (String raw : spell.getClickCombos()) {
                Optional<ClickComboPattern> parsed = ClickComboParser.parse(raw);
                if (parsed.isEmpty()) {
                    continue;
                }
                // Duplicate detection relies on ClickComboPattern's equals and hashCode. The later
                // put replaces the earlier skill, so the iteration order of getLearnedSkills picks
                // the winner.
                if (combos.containsKey(parsed.get())) {
                    MythicLogger.error("Duplicate click combo {0} for spell {1}. Using last loaded combo.",
                            raw, spell.getInternalName());
                }
                combos.put(parsed.get(), learned);
            }
        }
        return combos;
    }

    /**
     * Slot keys must parse as integers: "3" becomes slot 3, while a non-numeric key logs an error.
     * A pattern the parser rejects is skipped before the key is checked, so a bad key with a bad
     * pattern logs nothing.
     */
    private void loadBaseSlots(MythicRPG plugin) {
        baseSlots.clear();
        Configuration cfg = plugin.getConfiguration();
        for (String key : cfg.getClickComboSlotKeys()) {
            String raw = cfg.getClickComboSlot(key);
            Optional<ClickComboPattern> parsed = ClickComboParser.parse(raw);
            if (parsed.isEmpty()) {
                continue;
            }
            try {
                int slot = Integer.parseInt(key);
                baseSlots.put(slot, parsed.get());
            } catch (NumberFormatException e) {
                MythicLogger.error("Invalid click combo slot key {0}.", key);
            }
        }
    }

    /**
     * When swap-hands is the activator, swapping only opens or toggles the caster and never
     * produces an F input. The swap is cancelled only when activate consumed it and the
     * cancel-vanilla option is on.
     */
    private void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (getPlugin().getConfiguration().getClickComboActivator() == QuickCastActivator.SWAP_HANDS) {
            if (activate(event.getPlayer()) && getPlugin().getConfiguration().isClickComboCancelVanillaActions()) {
                event.setCancelled(true);
            }
            return;
        }
        if (allowedInputs.contains(ClickComboInput.F)) {
            handleInput(event.getPlayer(), ClickComboInput.F, event);
        }
    }

    /**
     * Mirrors onSwapHands for the drop-item activator and the Q input.
     */
    private void onDropItem(PlayerDropItemEvent event) {
        if (getPlugin().getConfiguration().getClickComboActivator() == QuickCastActivator.DROP_ITEM) {
            if (activate(event.getPlayer()) && getPlugin().getConfiguration().isClickComboCancelVanillaActions()) {
                event.setCancelled(true);
            }
            return;
        }
        if (allowedInputs.contains(ClickComboInput.Q)) {
            handleInput(event.getPlayer(), ClickComboInput.Q, event);
        }
    }

    /**
     * Right clicks count only for the main hand. PlayerInteractEvent can fire once per hand for a
     * single click, and the off-hand call would otherwise add a second R. Left clicks go through
     * handleLeftClick's per-tick filter.
     */
    private void onInteract(PlayerInteractEvent event) {
        if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            handleLeftClick(event.getPlayer(), event);
        } else if ((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK)
                && event.getHand() == EquipmentSlot.HAND) {
            handleInput(event.getPlayer(), ClickComboInput.R, event);
        }
    }

    /**
     * Attacks made while the hand is raised are ignored. All other attacks share handleLeftClick
     * with left-click interacts.
     */
    private void onAttack(PrePlayerAttackEntityEvent event) {
        if (event.getPlayer().isHandRaised()) {
            return;
        }
        handleLeftClick(event.getPlayer(), event);
    }

    /**
     * Example: an attack and a left-click interact both arrive in tick 500. The first accepted one
     * stores 500, and the second returns early. The tick is stored only on acceptance, so a
     * rejected first event does not block a later one in the same tick.
     */
    private void handleLeftClick(Player player, Cancellable cancellable) {
        int currentTick = Bukkit.getCurrentTick();
        if (Objects.equals(leftClickTicks.get(player.getUniqueId()), currentTick)) {
            return;
        }
        if (handleInput(player, ClickComboInput.L, cancellable)) {
            leftClickTicks.put(player.getUniqueId(), currentTick);
        }
    }

    /**
     * Movement keys are read only when enabled in config and only while the caster is visible.
     * These inputs pass no event, so nothing is cancelled.
     */
    private void onPlayerInput(PlayerInputEvent event) {
        if (!isUseMovementKeys()) {
            return;
        }
        Player player = event.getPlayer();
        ProfileWrapper profileWrap = getProfileManager().getProfile(player);
        if (profileWrap == null || profileWrap.getActiveProfile().isEmpty()) {
            return;
        }
        Profile profile = profileWrap.getActiveProfile().get();
        if (profile.getQuickcaster().isEmpty() || !(profile.getQuickcaster().get() instanceof ClickComboCaster caster)) {
            return;
        }
        if (caster.isHidden()) {
            return;
        }

        // A key yields an input only on a change from released to pressed, so holding W across
        // several events gives one W. State is saved after all five checks and only while the
        // caster is visible, so changes made while hidden are not recorded.
        MovementState state = movementStates.computeIfAbsent(player.getUniqueId(), ignored -> new MovementState());
        Input input = event.getInput();
        if (input.isForward()) {
            if (!state.forward) {
                handleInput(player, ClickComboInput.W);
            }
        }
        if (input.isBackward()) {
            if (!state.backward) {
                handleInput(player, ClickComboInput.S);
            }
        }
        if (input.isLeft()) {
            if (!state.left) {
                handleInput(player, ClickComboInput.A);
            }
        }
        if (input.isRight()) {
            if (!state.right) {
                handleInput(player, ClickComboInput.D);
            }
        }
        if (input.isJump()) {
            if (!state.jump) {
                handleInput(player, ClickComboInput.J);
            }
        }

        state.forward = input.isForward();
        state.backward = input.isBackward();
        state.left = input.isLeft();
        state.right = input.isRight();
        state.jump = input.isJump();
    }

    /**
     * The checks run in order: allowed input, sneak requirement, active profile, then a visible
     * ClickComboCaster. This returns true only when the input reaches the caster, and the input
     * skill runs after each such input.
     */
    private boolean handleInput(Player player, ClickComboInput input) {
        if (!allowedInputs.contains(input)) {
            return false;
        }
        // The sneak requirement applies only to L and R. All other inputs pass whether or not the
        // player sneaks.
        if (getPlugin().getConfiguration().isClickComboRequireSneakForInputs()) {
            if ((input == ClickComboInput.L || input == ClickComboInput.R) && !player.isSneaking()) {
                return false;
            }
        }
        ProfileWrapper profileWrap = getProfileManager().getProfile(player);
        if (profileWrap == null || profileWrap.getActiveProfile().isEmpty()) {
            return false;
        }
        Profile profile = profileWrap.getActiveProfile().get();
        if (profile.getQuickcaster().isEmpty() || !(profile.getQuickcaster().get() instanceof ClickComboCaster caster)) {
            return false;
        }
        if (caster.isHidden()) {
            return false;
        }
        caster.handleInput(input);
        runSkillForPlayer(player, inputSkill);
        return true;
    }

    /**
     * Only the start of sneaking counts; releasing sneak produces no C input.
     */
    private void onSneakToggle(PlayerToggleSneakEvent event) {
        if (!allowedInputs.contains(ClickComboInput.C)) {
            return;
        }
        if (!event.isSneaking()) {
            return;
        }
        handleInput(event.getPlayer(), ClickComboInput.C, event);
    }

    /**
     * Cancels the vanilla event only when the input was accepted and the cancel-vanilla option is
     * on, so rejected inputs keep their vanilla effect.
     */
    private boolean handleInput(Player player, ClickComboInput input, Cancellable cancellable) {
        boolean accepted = handleInput(player, input);
        if (accepted && getPlugin().getConfiguration().isClickComboCancelVanillaActions()) {
            cancellable.setCancelled(true);
        }
        return accepted;
    }

    /**
     * Returns null for a null or empty line list, which runSkillForPlayer treats as no skill to
     * run.
     */
    private SkillMechanic getWrappedSkill(List<String> lines) {
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        return getPlugin().getMythic().getSkillManager().getWrappedSkill(Scope.SPELLS.getFile(), lines);
    }

    /**
     * The input skill and the failure skill both run with the QUICKCAST_OPEN trigger and metadata
     * built from the active profile's player data, entity and location. Without an active profile
     * nothing runs.
     */
    private void runSkillForPlayer(Player player, SkillMechanic skill) {
        if (skill == null) {
            return;
        }
        ProfileWrapper profileWrap = getProfileManager().getProfile(player);
        if (profileWrap == null || profileWrap.getActiveProfile().isEmpty()) {
            return;
        }
        Profile profile = profileWrap.getActiveProfile().get();
        SkillMetadata data = MythicBukkit.inst().getSkillManager().getEventBus()
                .buildSkillMetadata(SpellSkillTriggers.QUICKCAST_OPEN,
                        profile.getPlayerData(),
                        profile.getPlayerData().getEntity(),
                        profile.getLocation(),
                        true);
        skill.execute(data);
    }

    /**
     * Pressed state of each movement key as of that player's last input event handled while the
     * caster was visible.
     */
    private static class MovementState {
        private boolean forward;
        private boolean backward;
        private boolean left;
        private boolean right;
        private boolean jump;
    }
}
