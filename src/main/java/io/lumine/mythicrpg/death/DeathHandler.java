package io.lumine.mythicrpg.death;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;
import io.lumine.mythicrpg.waypoints.RespawnTarget;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;
import io.lumine.mythicrpg.waypoints.WaystoneProfileEntry;
import io.lumine.mythicrpg.waypoints.WaystoneRespawnTarget;
import io.lumine.mythicrpg.waypoints.triggers.WaystoneSkillTriggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Applies the configured RPG death rules at {@link PlayerDeathEvent}:
 * keep / drop selected inventory slots, reduce vanilla experience, and
 * roll back the RPG experience of the profile's archetypes. Also routes
 * the player to a waystone or graveyard on respawn.
 */
public class DeathHandler
{
    /**
     * Items the handler decided to keep on death, so the
     * {@link #onRespawn} hook can put them back. Cleared as soon
     * as the respawn fires.
     */
    private final Map<UUID, List<ItemStack>> stash;

    /**
     * Where each player is queued to respawn.
     * {@link #onRespawn} reads + clears.
     */
    private final Map<UUID, RespawnTarget> pendingRespawnTargets;

    private final MythicRPG plugin;

    public DeathHandler(MythicRPG plugin)
    {
        this.plugin = plugin;
        // Both maps hold at most one entry per player UUID; a second put for the same player
        // replaces the first instead of merging.
        this.stash = new ConcurrentHashMap<>();
        this.pendingRespawnTargets = new ConcurrentHashMap<>();
    }

    /**
     * Reports whether the player has a respawn target (waystone or
     * graveyard) available. Read-only, no side effects. Returns
     * {@code blocked("no graveyard or waystone matches")} when neither
     * yields a resolvable respawn target.
     */
    public DeathPreflight previewRespawnFor(Player player)
    {
        if (player == null) return DeathPreflight.blocked("no player");
        ProfileWrapper profileWrapper = this.plugin.getProfileManager().getProfile(player);
        if (profileWrapper == null) return DeathPreflight.blocked("no profile");
        Profile profile = profileWrapper.getActiveProfile().orElse(null);
        if (profile == null) return DeathPreflight.blocked("no active profile");

        // Uses the same resolution as onDeath, but ignores game mode and the death-control flag,
        // so ok() does not guarantee anything gets queued.
        if (this.resolveRespawnTarget(player, profile).isPresent()) return DeathPreflight.ok();
        return DeathPreflight.blocked("no graveyard or waystone matches");
    }

    public void onDeath(PlayerDeathEvent event, Profile profile)
    {
        if (profile == null) return;
        Player player = event.getEntity();
        if (player == null) return;

        // Skip creative / spectator deaths.
        GameMode mode = player.getGameMode();
        // Nothing is queued or stashed for these deaths.
        if (mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR) return;

        // Queue the respawn target: the profile's respawn waystone if
        // usable, otherwise the best matching graveyard.
        this.resolveRespawnTarget(player, profile)
            .ifPresent(target -> this.pendingRespawnTargets.put(player.getUniqueId(), target));

        // Respawn routing above runs even when death control is off; only the item and XP rules
        // depend on this flag.
        if (!this.plugin.getConfiguration().isDeathControlEnabled()) return;

        DeathRules rules = this.plugin.getConfiguration().getDeathRules();

        // ---- Items ---------------------------------------------------
        if (!event.getKeepInventory())
        {
            // With keepInventory on, vanilla keeps everything, so nothing is stashed and onRespawn
            // has nothing to re-add.
            this.applyDropRule(event, player, profile, rules);
        }
        // ---- XP ------------------------------------------------------
        if (!event.getKeepLevel())
        {
            // keepLevel skips both the vanilla reduction and the RPG archetype loss.
            this.applyXpLossRule(event, player, profile, rules);
        }
    }

    /**
     * Moves the player to their queued respawn target during the
     * respawn transition. Reads and clears {@link #pendingRespawnTargets}
     * (set in {@link #onDeath}) and sets {@link PlayerRespawnEvent}'s
     * location to the resolved location of the target. Then restores
     * any items the death-rule pipeline removed from the
     * {@link PlayerDeathEvent#getDrops() drop list}.
     *
     * <p>For graveyard targets, also calls
     * {@link Profile#setLastGraveyardId} and fires
     * {@link SpellSkillTriggers#RESPAWN_AT_GRAVEYARD}; for waystone
     * targets, fires {@link WaystoneSkillTriggers#RESPAWN}.</p>
     */
    public void onRespawn(PlayerRespawnEvent event, Profile profile)
    {
        if (profile == null) return;
        Player player = event.getPlayer();
        if (player == null) return;

        // remove() makes each queued target single-use; a respawn with nothing queued keeps the
        // vanilla location.
        RespawnTarget target = this.pendingRespawnTargets.remove(player.getUniqueId());

        Location targetLoc = null;
        if (target != null)
        {
            targetLoc = target.resolveLocation().orElse(null);
            // If the target no longer resolves, the vanilla location stands, the last graveyard is
            // not updated and no trigger fires below.
            if (targetLoc != null)
            {
                event.setRespawnLocation(targetLoc);
                if (target.getKind() == RespawnTarget.RespawnTargetKind.GRAVEYARD)
                {
                    profile.setLastGraveyardId(target.getId());
                }
            }
        }

        // The stash is consumed even when no target was queued, so kept items come back on any
        // respawn.
        List<ItemStack> kept = this.stash.remove(player.getUniqueId());
        if (kept != null && !kept.isEmpty())
        {
            // Defer the re-add one tick so the player has respawned
            // first. Overflow that doesn't fit the inventory is dropped
            // at the player's location.
            Schedulers.sync().runLater(() ->
            {
                // The stash entry is already removed, so items are not re-added if the player left
                // during the tick.
                if (!player.isOnline()) return;
                HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(kept.toArray(ItemStack[]::new));
                Location dropLoc = player.getLocation();
                if (dropLoc.getWorld() == null) return;
                for (ItemStack overflow : leftover.values())
                {
                    dropLoc.getWorld().dropItemNaturally(dropLoc, overflow);
                }
            }, 1L);
        }

        // Fire the respawn skill trigger matching the target kind,
        // originating at the respawn location.
        if (target != null && targetLoc != null)
        {
            AbstractLocation origin = BukkitAdapter.adapt(targetLoc);
            if (target.getKind() == RespawnTarget.RespawnTargetKind.GRAVEYARD)
            {
                profile.runSkills(SpellSkillTriggers.RESPAWN_AT_GRAVEYARD, origin, BukkitAdapter.adapt(player),
                    meta ->
                    {
                        meta.setMetadata("graveyard", target.getId());
                        meta.getVariables().putString("graveyard", target.getId());
                    });
            }
            else if (target.getKind() == RespawnTarget.RespawnTargetKind.WAYSTONE)
            {
                profile.runSkills(WaystoneSkillTriggers.RESPAWN, origin, BukkitAdapter.adapt(player),
                    meta ->
                    {
                        meta.setMetadata("waystone", target.getId());
                        meta.getVariables().putString("waystone", target.getId());
                    });
            }
        }
    }

    /**
     * Resolves the respawn target for a Player. The profile's respawn
     * waystone wins if it is discovered, respawnable, has a resolvable
     * location and its teleport conditions match; otherwise the
     * configured death rules select a graveyard.
     */
    private Optional<RespawnTarget> resolveRespawnTarget(Player player, Profile profile)
    {
        WaypointManager waypointManager = this.plugin.getWaypointManager();
        if (waypointManager != null)
        {
            Optional<Waystone> maybeWaystone = waypointManager.getRespawnWaystone(profile);
            if (maybeWaystone.isPresent())
            {
                Waystone waystone = maybeWaystone.get();
                // A waystone picked by the manager is used only if this profile has a discovered
                // entry for it; otherwise graveyards apply.
                WaystoneProfileEntry entry = profile.getDiscoveredWaystones().get(waystone.getId());
                if (entry != null
                    && entry.isDiscovered()
                    && waystone.isRespawnable()
                    && waystone.resolveLocation().isPresent()
                    && waystone.matchesTeleportConditions(profile))
                {
                    return Optional.of(new WaystoneRespawnTarget(waystone));
                }
            }
        }
        // The identity map widens Optional<Graveyard> to Optional<RespawnTarget>, since Optional
        // is not covariant.
        return this.plugin.getConfiguration().getDeathRules().selectGraveyard(player, profile)
            .map(graveyard -> graveyard);
    }

    /**
     * Walks the player's inventory (hotbar + main + armor + offhand)
     * and decides for each non-empty slot whether the matching items
     * in {@code event.getDrops()} should be kept (stashed for respawn)
     * or left to drop. The *first* drop entry that is
     * {@link ItemStack#isSimilar similar} with the same amount is
     * removed from the drops list, and the slot's clone is stashed.
     *
     * <p>A drop filter forces a drop even when the slot's category is
     * kept; a keep filter always prevents the drop, so an item matched
     * by both filters is kept.</p>
     */
    private void applyDropRule(PlayerDeathEvent event, Player player, Profile profile, DeathRules rules)
    {
        DropRule rule = rules.selectDropRule(profile);
        List<ItemStack> drops = event.getDrops();
        if (drops == null) return;

        List<ItemStack> kept = new ArrayList<>();
        List<ItemStack> forced = new ArrayList<>();
        PlayerInventory inv = player.getInventory();

        // Storage + hotbar share storage-contents indices 0..35
        // (hotbar = 0..8). Compute slot kind once per index.
        ItemStack[] storage = inv.getStorageContents();
        for (int i = 0; i < storage.length; i++)
        {
            ItemStack stack = storage[i];
            if (isEmpty(stack)) continue;
            // Storage index 0..8 is the hotbar, so index 8 is HOTBAR and index 9 is MAIN.
            DropRule.SlotKind slot = (i < 9) ? DropRule.SlotKind.HOTBAR : DropRule.SlotKind.MAIN;
            processSlot(stack, slot, rule, drops, kept, forced);
        }
        for (ItemStack armor : inv.getArmorContents())
        {
            if (isEmpty(armor)) continue;
            processSlot(armor, DropRule.SlotKind.ARMOR, rule, drops, kept, forced);
        }
        ItemStack offhand = inv.getItemInOffHand();
        if (!isEmpty(offhand))
        {
            processSlot(offhand, DropRule.SlotKind.OFFHAND, rule, drops, kept, forced);
        }

        // Kept items were already removed from the drops; stash them
        // for the respawn.
        if (!kept.isEmpty())
        {
            this.stash.put(player.getUniqueId(), kept);
        }

        // Fires only when at least one item was kept or force-dropped; plain slot-rule drops alone
        // don't trigger it.
        if (!kept.isEmpty() || !forced.isEmpty())
        {
            // Fire the "drops filtered" trigger so skills can react to
            // the kept and forced items.
            profile.runSkills(SpellSkillTriggers.DEATH_DROPS_FILTERED,
                BukkitAdapter.adapt(player.getLocation()),
                BukkitAdapter.adapt(player),
                meta ->
                {
                    meta.setMetadata("keptItems", kept);
                    meta.setMetadata("forcedItems", forced);
                    meta.getVariables().putString("drop-rule", rule.getId());
                });
        }
    }

    /**
     * Decision order: the slot rule sets the default, a matching drop filter forces a drop, and a
     * matching keep filter overrides both.
     */
    private static void processSlot(ItemStack stack, DropRule.SlotKind slot, DropRule rule,
                                         List<ItemStack> drops, List<ItemStack> kept, List<ItemStack> forced)
    {
        boolean drop = rule.shouldDropSlot(slot);
        boolean dropFilterMatched = rule.matchesDropFilter(stack);
        if (dropFilterMatched) drop = true;
        if (rule.matchesKeepFilter(stack)) drop = false;

        if (drop)
        {
            // Recorded as forced only when the drop filter changed the outcome; items the slot
            // rule already drops are not listed.
            if (dropFilterMatched && !rule.shouldDropSlot(slot))
            {
                forced.add(stack.clone());
            }
        }
        else if (removeFirstMatching(drops, stack))
        {
            kept.add(stack.clone());
        }
    }

    /**
     * Removes the first drop in {@code drops} that is {@link ItemStack#isSimilar
     * similar} to {@code target} and has the same amount. Returns
     * {@code true} when a match was found and removed.
     */
    private static boolean removeFirstMatching(List<ItemStack> drops, ItemStack target)
    {
        Iterator<ItemStack> it = drops.iterator();
        while (it.hasNext())
        {
            ItemStack d = it.next();
            if (d == null) continue;
            // Amount must match exactly: a 64-stack drop does not satisfy a 32-stack slot. Two
            // identical slots each claim a separate drop entry, because each match is removed.
            if (d.isSimilar(target) && d.getAmount() == target.getAmount())
            {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(ItemStack stack)
    {
        return stack == null || stack.getType().isAir();
    }

    /**
     * Applies the selected XP loss rule to vanilla levels through the event, then to each loaded
     * archetype's RPG experience, and reports the combined loss through a skill trigger.
     */
    private void applyXpLossRule(PlayerDeathEvent event, Player player, Profile profile, DeathRules rules)
    {
        ExperienceLossRule rule = rules.selectXpLossRule(profile);

        // ---- Vanilla side --------------------------------------------
        int previousVanillaLevel = player.getLevel();
        int newVanillaLevel = rule.computeNewVanillaLevel(player);
        // Clamped so a rule that yields a higher level counts as no loss. Example: level 30 to 25
        // loses 5; 30 to 32 loses 0.
        int vanillaLevelLost = Math.max(0, previousVanillaLevel - newVanillaLevel);

        if (rule.preservesVanillaXp() || vanillaLevelLost == 0)
        {
            // Mirror the player's current values back so the death
            // doesn't touch the vanilla XP.
            event.setNewLevel(previousVanillaLevel);
            // getExp() is level progress as a 0..1 fraction, so multiplying gives points. Example:
            // 0.5 of 20 needed gives 10.
            event.setNewExp((int) (player.getExp() * Math.max(1, player.getExpToLevel())));
            event.setNewTotalExp(player.getTotalExperience());
            event.setDroppedExp(0);
        }
        else
        {
            event.setNewLevel(newVanillaLevel);
            event.setNewExp(0);
            // The level is set directly while progress and total restart at zero; dropped orbs
            // come only from the rule.
            event.setNewTotalExp(0);
            event.setDroppedExp(rule.computeDroppedExp(player, newVanillaLevel));
        }

        // ---- RPG side ------------------------------------------------
        double totalRpgLost = 0.0;
        for (Archetype archetype : profile.getLoadedArchetypes().values())
        {
            ProfileArchetypeData data = profile.getLoadedArchetypeDataByArchetype().get(archetype);
            if (data == null) continue;
            double loss = rule.computeRpgLossFor(data);
            // Zero or negative losses are skipped, so loseExperience only sees positive amounts.
            if (loss <= 0) continue;
            // The total sums what loseExperience returns, with the rule's RPG level floor passed
            // through.
            totalRpgLost += profile.loseExperience(archetype, loss, rule.getRpgLevelFloor());
        }

        if (totalRpgLost > 0 || vanillaLevelLost > 0)
        {
            double finalRpgLost = totalRpgLost;
            profile.runSkills(SpellSkillTriggers.EXPERIENCE_LOST,
                BukkitAdapter.adapt(player.getLocation()),
                BukkitAdapter.adapt(player),
                meta ->
                {
                    meta.setMetadata("rpgLost", finalRpgLost);
                    meta.setMetadata("vanillaLevelLost", vanillaLevelLost);
                    meta.getVariables().putFloat("rpg-lost", (float) finalRpgLost);
                    meta.getVariables().putString("xp-rule", rule.getId());
                });
        }
    }
}
