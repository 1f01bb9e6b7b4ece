/*
 * Bridges Bukkit events to skill triggers on the player's active profile. load subscribes each
 * handler and binds it to this module, and the constructor calls load, so listening begins on
 * construction. Every trigger goes through run, which resolves the active profile, skips players
 * without one or without player data, and reports whether a skill cancelled the trigger. On death
 * and respawn, the DeathHandler gets the event before any trigger runs, and only when an active
 * profile exists.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.death.DeathHandler;

import java.util.Optional;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Runs the active profile's passive spells and archetype skills on the standard skill triggers,
 * from the player's own combat and interaction events, through {@link Profile#runSkills}. A skill
 * that cancels its trigger cancels the event when the event can be cancelled. It also routes the
 * player's death and respawn through the {@link DeathHandler} (death rules, graveyard and waystone
 * respawns) before the DEATH and SPAWN triggers run.
 */
public class SkillListeners extends ReloadableModule<MythicRPG> {
    private final ProfileManager profileManager;
    /**
     * Built by this module and shared through getDeathHandler, so other code reaches the same
     * handler.
     */
    private final DeathHandler deathHandler;

    public SkillListeners(MythicRPG plugin, ProfileManager profileManager) {
        super(plugin, false);
        this.profileManager = profileManager;
        this.deathHandler = new DeathHandler(plugin);
        // Subscriptions are made here, so a new instance starts listening immediately.
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // HIGH so a skill can still cancel the hit before MONITOR listeners (experience) read it.
        Events.subscribe(EntityDamageByEntityEvent.class, EventPriority.HIGH)
                .filter(event -> !event.isCancelled())
                .handler(this::onDamage)
                .bindWith(this);
        // Player deaths are handled below, so killing a player runs KILLPLAYER exactly once.
        Events.subscribe(EntityDeathEvent.class, EventPriority.NORMAL)
                .filter(event -> !(event instanceof PlayerDeathEvent) && event.getEntity().getKiller() != null)
                .handler(event -> run(event.getEntity().getKiller(), SkillTriggers.KILL, event.getEntity()))
                .bindWith(this);
        // Player deaths are not filtered, so KILLPLAYER, DEATH and the death handler run for every
        // player death.
        Events.subscribe(PlayerDeathEvent.class, EventPriority.NORMAL)
                .handler(this::onDeath)
                .bindWith(this);
        Events.subscribe(PlayerRespawnEvent.class, EventPriority.NORMAL)
                .handler(this::onRespawn)
                .bindWith(this);
        Events.subscribe(EntityShootBowEvent.class, EventPriority.HIGH)
                .filter(event -> !event.isCancelled() && event.getEntity() instanceof Player)
                .handler(event -> {
                    // The shooter is its own trigger entity.
                    if (run((Player) event.getEntity(), SkillTriggers.SHOOT, event.getEntity())) event.setCancelled(true);
                })
                .bindWith(this);
        // The event fires once per hand; only the main hand runs the trigger.
        Events.subscribe(PlayerInteractEntityEvent.class, EventPriority.HIGH)
                .filter(event -> !event.isCancelled() && event.getHand() == EquipmentSlot.HAND)
                .handler(event -> {
                    if (run(event.getPlayer(), SkillTriggers.INTERACT, event.getRightClicked())) event.setCancelled(true);
                })
                .bindWith(this);
        // MONITOR runs after the other priorities; the trigger's result is ignored, so a skill
        // cannot cancel sneaking.
        Events.subscribe(PlayerToggleSneakEvent.class, EventPriority.MONITOR)
                .handler(event -> run(event.getPlayer(), event.isSneaking() ? SkillTriggers.CROUCH : SkillTriggers.UNCROUCH, event.getPlayer()))
                .bindWith(this);
    }

    @Override
    public void unload() {
    }

    public DeathHandler getDeathHandler() {
        return this.deathHandler;
    }

    /**
     * The attacker runs ATTACK with the victim as trigger; a player victim runs DAMAGED with the
     * attacker as trigger.
     */
    private void onDamage(EntityDamageByEntityEvent event) {
        boolean cancel = false;
        if (event.getDamager() instanceof Player attacker) {
            cancel = run(attacker, SkillTriggers.ATTACK, event.getEntity());
        }
        if (event.getEntity() instanceof Player victim) {
            // The or-assignment keeps an earlier cancel from ATTACK, and DAMAGED still runs even
            // when ATTACK cancelled.
            cancel |= run(victim, SkillTriggers.DAMAGED, event.getDamager());
        }
        if (cancel) event.setCancelled(true);
    }

    private void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Optional<Profile> profile = activeProfile(player);
        // The death handler sees the event before any skill trigger runs.
        profile.ifPresent(value -> this.deathHandler.onDeath(event, value));
        Player killer = player.getKiller();
        if (killer != null) run(killer, SkillTriggers.KILLPLAYER, player);
        // Without a killer the dying player is the trigger entity.
        run(player, SkillTriggers.DEATH, killer != null ? killer : player);
    }

    private void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // The respawn handler runs first, and SPAWN runs even for a player without an active
        // profile; run then does nothing.
        activeProfile(player).ifPresent(profile -> this.deathHandler.onRespawn(event, profile));
        run(player, SkillTriggers.SPAWN, player);
    }

    /**
     * Runs the trigger for the player's active profile; a player without one runs nothing.
     * Returns whether a skill cancelled the trigger.
     */
    private boolean run(Player player, SkillTrigger trigger, Entity triggerEntity) {
        Optional<Profile> profile = activeProfile(player);
        // Also skips a profile whose player data is null, which reports no cancel.
        if (profile.isEmpty() || profile.get().getPlayerData() == null) return false;
        // A null trigger entity is passed on as null rather than adapted.
        return profile.get().runSkills(trigger, triggerEntity == null ? null : BukkitAdapter.adapt(triggerEntity));
    }

    private Optional<Profile> activeProfile(Player player) {
        if (player == null) return Optional.empty();
        ProfileWrapper wrapper = this.profileManager.getProfile(player);
        // A null wrapper means the player's profiles are not loaded.
        return wrapper == null ? Optional.empty() : wrapper.getActiveProfile();
    }
}
