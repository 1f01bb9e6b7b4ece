// Stand-in for the skill engine's mob manager: mob types from the packs' mobs/*.yml, spawning (the entity is
// tagged with its type), and on death MythicMobDeathEvent plus the type's Drops ("name{options} amount" lines,
// built through MythicDropLoadEvent) given to a player killer, item names falling as item drops; a right-click runs the type's ~onInteract skills.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.MythicMobDeathEvent;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.constants.MobKeys;
import io.lumine.mythic.core.logging.MythicLogger;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.persistence.PersistentDataType;
import java.io.File;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class MobExecutor {
    private final MythicBukkit plugin;
    private final Map<String, MobType> types = new ConcurrentHashMap<>();
    private final Map<UUID, ActiveMob> active = new ConcurrentHashMap<>();

    public MobExecutor(MythicBukkit plugin) {
        this.plugin = plugin;
        Events.subscribe(EntityDeathEvent.class).handler(e -> {
            ActiveMob mob = active.remove(e.getEntity().getUniqueId());
            if (mob == null) return;
            // Drops lines naming an item ("GOLD_INGOT 2") fall as the death's item drops.
            for (String line : mob.getType().getConfig().getStringList("Drops")) {
                List<String> t = MythicLineConfigImpl.tokens(line);
                org.bukkit.Material m = org.bukkit.Material.matchMaterial(t.get(0));
                // In MythicMobs a third token on a drop line is the drop chance; this stub never
                // reads it, so a matched item drops on every death.
                if (m != null) e.getDrops().add(new org.bukkit.inventory.ItemStack(m, t.size() > 1 ? Integer.parseInt(t.get(1)) : 1));
            }
            Events.call(new MythicMobDeathEvent(mob, e.getEntity().getKiller()));
            if (e.getEntity().getKiller() != null) giveDrops(mob, BukkitAdapter.adapt(e.getEntity().getKiller()));
        }).bindWith(plugin);
        // A right-click on a mob runs its type's ~onInteract skill lines with the player as trigger.
        Events.subscribe(org.bukkit.event.player.PlayerInteractEntityEvent.class)
                .filter(e -> e.getHand() == org.bukkit.inventory.EquipmentSlot.HAND && active.containsKey(e.getRightClicked().getUniqueId()))
                .handler(e -> {
                    ActiveMob mob = active.get(e.getRightClicked().getUniqueId());
                    var skills = plugin.getSkillManager();
                    for (String line : mob.getType().getConfig().getStringList("Skills")) {
                        var mechanic = skills.getMechanic(line);
                        if (mechanic == null || mechanic.getTrigger() != io.lumine.mythic.core.skills.SkillTriggers.INTERACT) continue;
                        mechanic.execute(skills.getEventBus().buildSkillMetadata(io.lumine.mythic.core.skills.SkillTriggers.INTERACT,
                                skills.getCaster(mob.getEntity()), BukkitAdapter.adapt(e.getPlayer()), null, false));
                    }
                }).bindWith(plugin);
    }

    public void load() {
        types.clear();
        for (Pack pack : plugin.getPackManager().getPacks()) {
            for (File file : IOHandler.getAllFiles(pack.getPackFolder("mobs", false).getAbsolutePath())) {
                MythicConfigImpl yaml = new MythicConfigImpl(file);
                for (String key : yaml.getKeys()) types.put(key.toLowerCase(Locale.ROOT), new MobType(key, yaml.getNestedConfig(key)));
            }
        }
        MythicLogger.log("Loaded {0} mobs", types.size());
    }

    public Optional<MobType> getMythicMob(String name) { return name == null ? Optional.empty() : Optional.ofNullable(types.get(name.toLowerCase(Locale.ROOT))); }
    public Collection<MobType> getMobTypes() { return types.values(); }

    /** Spawns a mob of the named type, or gives null for an unknown type. */
    public ActiveMob spawnMob(String name, Location location) {
        MobType type = getMythicMob(name).orElse(null);
        if (type == null || location == null || location.getWorld() == null) return null;
        EntityType et;
        try { et = EntityType.valueOf(type.getEntityType().toUpperCase(Locale.ROOT)); } catch (IllegalArgumentException e) { et = EntityType.ZOMBIE; }
        LivingEntity entity = new LivingEntity(et, location);
        if (type.getDisplayName() != null) entity.setCustomName(type.getDisplayName());
        if (type.getHealth() > 0) {
            entity.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).setBaseValue(type.getHealth());
            entity.setHealth(type.getHealth());
        }
        entity.getPersistentDataContainer().set(MobKeys.TYPE, PersistentDataType.STRING, type.getInternalName());
        ActiveMob mob = new ActiveMob(BukkitAdapter.adapt(entity), type);
        active.put(entity.getUniqueId(), mob);
        return mob;
    }

    private void giveDrops(ActiveMob mob, AbstractPlayer killer) {
        DropMetadata meta = new DropMetadata() {
            public Optional<SkillCaster> getDropper() { return Optional.of(mob::getEntity); }
            public Optional<AbstractEntity> getCause() { return Optional.of(killer); }
        };
        for (String line : mob.getType().getConfig().getStringList("Drops")) {
            List<String> tokens = MythicLineConfigImpl.tokens(line);
            MythicLineConfigImpl mlc = new MythicLineConfigImpl(line);
            MythicDropLoadEvent ev = new MythicDropLoadEvent(this, mlc.getKey(), mlc);
            Events.call(ev);
            double amount = 1;
            // MythicMobs also accepts a range such as 1-3 as the amount; here
            // Double.parseDouble("1-3") throws, the catch swallows it, and the amount stays at 1.
            try { if (tokens.size() > 1) amount = Double.parseDouble(tokens.get(1)); } catch (NumberFormatException ignored) { }
            if (ev.getRegistered() instanceof IIntangibleDrop d) d.giveDrop(killer, meta, amount);
            else if (org.bukkit.Material.matchMaterial(mlc.getKey()) == null) MythicLogger.error("Unknown drop ''{0}'' on mob {1}", mlc.getKey(), mob.getType().getInternalName());
        }
    }

    public boolean isMythicMob(AbstractEntity entity) { return entity != null && active.containsKey(entity.getUniqueId()); }
    public boolean isMythicMob(Entity entity) { return entity != null && active.containsKey(entity.getUniqueId()); }
    public Optional<ActiveMob> getActiveMob(UUID id) { return Optional.ofNullable(active.get(id)); }
}
