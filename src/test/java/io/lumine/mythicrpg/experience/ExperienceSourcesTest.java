/*
 * Drives the experience system end to end on a booted test server. The boot hook writes a pack
 * whose source group XpAll has one entry per source type, a Gatherer archetype that levels on it,
 * a curve, a spell with a Mana cost, an engine mob, and a config with the vanilla bar on and party
 * sharing set to REPLICATE. Each test joins players, puts them in the Gathering group, fires
 * Bukkit events or types commands, and compares the "chat: xp " lines they are shown with the
 * amounts it expects. It then checks the stored group experience. All tests share the server and
 * the config file, so a test that rewrites the config puts it back in a finally block.
 */
package io.lumine.mythicrpg.experience;

import com.destroystokyo.paper.event.player.PlayerPickupExperienceEvent;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.TestServer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.data.Ageable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemMendEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerStatisticIncrementEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static io.lumine.mythicrpg.TestServer.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Experience sources, party sharing, the give command and the vanilla bar, on a server whose pack
 * "XpTest" gives group Gathering / archetype Gatherer the source group XpAll (one entry per type).
 */
class ExperienceSourcesTest {

    /**
     * Each entry is matched to the event the tests fire, and the amounts combine as the assertions
     * show. DAMAGED gives Amount 2 plus PerDamage 1 per point of damage, so a 6-point fall gives
     * 8, while a 0.5-point hit stays under MinimumDamage 1 and gives nothing. The Message line is
     * what the xp helper filters on, since the test server shows it as "chat: xp " followed by the
     * amount. The 99 of the last entry appears in no expected total.
     */
    private static final String SOURCES = """
            XpAll:
              Message: "<gray>xp {amount}"
              Sources:
              - Type: mine
                Amounts: {stone: 2}
              - Type: BREAK_BLOCK
                PlayerPlaced: true
                Amounts: {COBBLESTONE: 1}
              - Type: BLOCK_PLACE
                Default: 3
              - Type: BREWING
                Default: 4
              - Type: CAST_SPELL
                Default: 5
              - Type: eat
                Amounts: {BREAD: 6}
              - Type: CRAFT_ITEM
                Default: 1
              - Type: DAMAGED
                Amount: 2
                PerDamage: 1
                MinimumDamage: 1
              - Type: DAMAGING
                Default: 9
              - Type: ENCHANTING
                Default: 1
                PerLevel: 0
                PerEnchant: 5
              - Type: FARMING
                Amounts: {WHEAT: 12}
              - Type: FISHING
                Amounts: {COD: 13}
              - Type: JUMPING
                Amount: 14
                Conditions: [inParty, noSuchCondition]
              - Type: KILL_ENTITY
                Amounts: {ZOMBIE: 15}
              - Type: KILL_MYTHIC
                Amounts: {XpGoblin: 16}
              - Type: MOVING
                Amount: 17
                Distance: 5
                MaximumStep: 10
              - Type: MEND
                PerDurability: 1
              - Type: SMELT
                Amounts: {IRON_INGOT: 19}
              - Type: USE_RESOURCE
                PerAmount: 1
              - Type: VANILLA
                Multiplier: 3
              - Type: NOPE
                Default: 99
            """;
    /**
     * Ties XpAll to the Gathering group. With XpCurve, 500 experience at level 1 fills a quarter
     * of the bar, as the give test checks.
     */
    private static final String ARCHETYPE = """
            Gatherer:
              Group: Gathering
              Display: "Gatherer"
              Leveling:
                MinLevel: 1
                MaxLevel: 10
                ExperienceCurve: XpCurve
                ExperienceSource: XpAll
              SpellUnlocks:
              - XpZap 1
            """;
    /**
     * The %s takes the party sharing mode: REPLICATE at boot and SPLIT for part of the party test.
     * The vanilla bar mirrors the Gathering group and refreshes every 2 ticks, so the give test
     * waits with await instead of checking at once.
     */
    private static final String CONFIG = """
            Configuration:
              Experience:
                VanillaExperienceBar:
                  Enabled: true
                  Group: Gathering
                  UpdateIntervalTicks: 2
            Social:
              Party:
                SharedExperience:
                  Mode: %s
            """;

    /**
     * Kept so the party test can rewrite the sharing mode and restore it afterwards.
     */
    private static File config;

    @BeforeAll
    static void boot() {
        // The hook receives the server folder. The pack goes under
        // plugins/MythicBukkit/packs/XpTest and the plug-in config under the engine's config
        // folder.
        TestServer.boot(folder -> {
            File engine = new File(folder, "plugins/MythicBukkit");
            File pack = new File(engine, "packs/XpTest");
            config = new File(engine, "config/config-rpg.yml");
            write(new File(pack, "experience-sources.yml"), SOURCES);
            // The curve 1000 * x gives the goals the give test relies on: 2000 at level 1 and 3000
            // at level 2.
            write(new File(pack, "experience-curves.yml"), "XpCurve:\n  Type: FORMULA\n  Formula: \"1000 * x\"\n");
            write(new File(pack, "Archetypes/XpTest.yml"), ARCHETYPE);
            // XpZap costs 20 Mana, which USE_RESOURCE (PerAmount 1) turns into 20 experience when
            // the spell is cast.
            write(new File(pack, "skills/XpSpells.yml"), "XpZap:\n  Spell: true\n  Cost:\n  - Mana 20\n  Skills:\n  - message{m=\"zap\"} @self\n");
            // An engine mob whose entity type is ZOMBIE. It shows that such a kill counts only as
            // KILL_MYTHIC, not also as KILL_ENTITY.
            write(new File(pack, "mobs/XpMobs.yml"), "XpGoblin:\n  Type: ZOMBIE\n");
            write(config, CONFIG.formatted("REPLICATE"));
        });
    }

    @AfterAll
    static void stop() {
        TestServer.stop();
    }


    /**
     * Joins a player and chooses Gatherer by command, so the player's Gathering group levels on
     * XpAll. A player who skips this, such as XpNobody, gets nothing.
     */
    private static Player gatherer(String name) {
        Player player = TestServer.join(name);
        TestServer.type(player, "/archetype choose Gathering Gatherer");
        return player;
    }

    /** The group messages the player was shown while the action ran. */
    private static List<String> xp(Player player, Runnable action) {
        // Only lines added after this index count, so messages from earlier steps on the same
        // player never leak into a result.
        int before = player.seen().size();
        action.run();
        List<String> all = player.seen();
        // Keeps only the source group's message lines. Other chat the action causes, such as the
        // spell's "zap", is dropped.
        return all.subList(before, all.size()).stream().filter(line -> line.startsWith("chat: xp ")).toList();
    }

    private static List<String> xp(Player player, Event event) {
        // The plugin manager calls handlers synchronously, so experience given at once has arrived
        // when this returns. A delayed credit, such as brewing, has to be awaited instead.
        return xp(player, () -> Bukkit.getPluginManager().callEvent(event));
    }

    /**
     * With no amounts this returns an empty list, which is how the tests assert that nothing was
     * given.
     */
    private static List<String> shown(String... amounts) {
        List<String> lines = new ArrayList<>();
        for (String amount : amounts) lines.add("chat: xp " + amount);
        return lines;
    }

    private static Block block(Player player, int dx, Material type) {
        // Blocks sit at y 70 and z 0, dx blocks along x from the player. Each call site uses its
        // own dx so it never reuses a block an earlier step placed or broke.
        Block block = player.getWorld().getBlockAt(player.getLocation().getBlockX() + dx, 70, 0);
        block.setType(type);
        return block;
    }

    private static LivingEntity mob(Player killer, EntityType type) {
        // Kill sources need a killer on the dying entity. A death without one, like the unkilled
        // zombie in the second test, gives nothing.
        LivingEntity entity = new LivingEntity(type, killer.getLocation());
        entity.setKiller(killer);
        return entity;
    }

    private static double experience(Player player) {
        // Reads the stored experience of the Gathering group. Callers compare it with a 0.001
        // tolerance because split shares are fractional.
        return TestServer.profile(player).getLoadedArchetypeData().get("Gathering").getExperience();
    }

    @Test
    void eachSourceTypeGivesItsConfiguredAmountWithTheGroupMessage() {
        Player ada = gatherer("XpAda");
        Location at = ada.getLocation();
        // The lower-case type "mine" with the key "stone" still matches a STONE block break and
        // gives 2.
        assertEquals(shown("2"), xp(ada, new BlockBreakEvent(block(ada, 1, Material.STONE), ada)));
        assertEquals(shown("3"), xp(ada, new BlockPlaceEvent(block(ada, 2, Material.DIRT), new ItemStack(Material.DIRT), ada, EquipmentSlot.HAND)));
        assertEquals(shown("6"), xp(ada, new PlayerItemConsumeEvent(ada, new ItemStack(Material.BREAD), EquipmentSlot.HAND)));

        // A 9-slot grid holding plank stacks of 7 and 9, with a result of 4 sticks.
        CraftingInventory table = new CraftingInventory(null, 9);
        table.setResult(new ItemStack(Material.STICK, 4));
        table.setMatrix(new ItemStack[] {new ItemStack(Material.OAK_PLANKS, 7), new ItemStack(Material.OAK_PLANKS, 9)});
        InventoryView craft = new InventoryView(ada, table, ada.getInventory());
        // With shift-click, the expected 28 is 7 crafts (the smaller stack) times 4 sticks at
        // Default 1. A plain left click below crafts once: 4 × 1 = 4.
        assertEquals(shown("28"), xp(ada, new CraftItemEvent(craft, InventoryType.SlotType.RESULT, 0, ClickType.SHIFT_LEFT,
                InventoryAction.MOVE_TO_OTHER_INVENTORY, () -> new ItemStack(Material.STICK, 4))));
        assertEquals(shown("4"), xp(ada, new CraftItemEvent(craft, InventoryType.SlotType.RESULT, 0, ClickType.LEFT,
                InventoryAction.PICKUP_ALL, () -> new ItemStack(Material.STICK, 4))));

        // DAMAGED: Amount 2 + PerDamage 1 × 6 damage = 8.
        assertEquals(shown("8"), xp(ada, new EntityDamageEvent(ada, EntityDamageEvent.DamageCause.FALL, 6)));
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE, at);
        // The arrow's shooter is Ada, so its hit on the zombie is credited to her as DAMAGING
        // Default 9.
        assertEquals(shown("9"), xp(ada, new EntityDamageByEntityEvent(new Projectile(EntityType.ARROW, at, ada), zombie, EntityDamageEvent.DamageCause.PROJECTILE, 3)));
        // ENCHANTING: Default 1 + PerEnchant 5 × 2 enchantments = 11. PerLevel 0 means the
        // 30-level cost adds nothing.
        assertEquals(shown("11"), xp(ada, new EnchantItemEvent(ada.getOpenInventory(), ada, new ItemStack(Material.DIAMOND_SWORD), 30,
                Map.of(new Enchantment(null), 1, new Enchantment(Material.BOOK.getKey()), 2))));

        // FARMING counts only this age-7 wheat. Wheat left at its starting age gives nothing in
        // the second test.
        Block wheat = block(ada, 3, Material.WHEAT);
        ((Ageable) wheat.getBlockData()).setAge(7);
        assertEquals(shown("12"), xp(ada, new BlockBreakEvent(wheat, ada)));
        // FISHING: COD 13 × a caught stack of 2 = 26.
        assertEquals(shown("26"), xp(ada, new PlayerFishEvent(ada, new Item(at, new ItemStack(Material.COD, 2)), PlayerFishEvent.State.CAUGHT_FISH)));
        assertEquals(shown("15"), xp(ada, new EntityDeathEvent(mob(ada, EntityType.ZOMBIE), List.of())));

        // An engine mob of type ZOMBIE counts as an engine-mob kill only.
        LivingEntity goblin = (LivingEntity) MythicBukkit.inst().getMobManager().spawnMob("XpGoblin", at).getEntity().getBukkitEntity();
        goblin.setKiller(ada);
        assertEquals(shown("16"), xp(ada, new EntityDeathEvent(goblin, List.of())));

        // MOVING: the first 3-block step gives nothing and the second gives 17. This fits a
        // running total that pays once it reaches Distance 5 (3, then 6).
        assertEquals(shown(), xp(ada, new PlayerMoveEvent(ada, at, at.clone().add(3, 0, 0))));
        assertEquals(shown("17"), xp(ada, new PlayerMoveEvent(ada, at, at.clone().add(0, 0, 3))));
        // MEND: PerDurability 1 × 18 repaired = 18.
        assertEquals(shown("18"), xp(ada, new PlayerItemMendEvent(ada, new ItemStack(Material.IRON_SWORD), EquipmentSlot.HAND, new ExperienceOrb(at, 2), 18)));
        // SMELT: IRON_INGOT 19 × 2 taken out = 38.
        assertEquals(shown("38"), xp(ada, new FurnaceExtractEvent(block(ada, 4, Material.FURNACE), ada, Material.IRON_INGOT, 2)));
        // VANILLA: an orb worth 7 × Multiplier 3 = 21.
        assertEquals(shown("21"), xp(ada, new PlayerPickupExperienceEvent(ada, new ExperienceOrb(at, 7))));

        // Casting the spell: USE_RESOURCE for the 20 mana it costs, then CAST_SPELL 5.
        var mana = MythicRPG.inst().getSkillManager().getReagentManager().getReagent("Mana").orElseThrow();
        // Enough Mana to pay the 20 the cast costs, so the cast goes through.
        TestServer.profile(ada).setResourceAmount(mana, 50);
        // Order matters: the spent resource is credited before the cast itself.
        assertEquals(shown("20", "5"), xp(ada, () -> TestServer.type(ada, "/cast XpZap")));

        // Brewing: credited one tick after the bottle is taken out of the stand.
        Block standBlock = block(ada, 5, Material.BREWING_STAND);
        BrewingStand stand = (BrewingStand) standBlock.getState();
        stand.getInventory().setItem(0, new ItemStack(Material.POTION));
        ItemStack brewed = new ItemStack(Material.POTION);
        ItemMeta meta = brewed.getItemMeta();
        meta.displayName(net.kyori.adventure.text.Component.text("Swiftness"));
        brewed.setItemMeta(meta);
        // As in the game, the results replace the bottles in the same tick as the event.
        java.util.concurrent.CompletableFuture<Void> brewedInTick = new java.util.concurrent.CompletableFuture<>();
        // runTask puts the event and the bottle swap in one server tick. The future lets the test
        // thread block until that tick has run.
        Bukkit.getScheduler().runTask(MythicRPG.inst(), () -> {
            Bukkit.getPluginManager().callEvent(new BrewEvent(standBlock, stand.getInventory(), new ArrayList<>(List.of(brewed))));
            stand.getInventory().setItem(0, brewed.clone());
            brewedInTick.complete(null);
        });
        brewedInTick.join();
        // Opening the stand and left-clicking slot 0 takes the brewed bottle out, which is what
        // earns BREWING Default 4.
        ada.openInventory(stand.getInventory());
        int before = ada.seen().size();
        ada.click(0, ClickType.LEFT);
        // await polls because the credit lands a tick after the click rather than during it.
        TestServer.await(() -> ada.seen().subList(before, ada.seen().size()).contains("chat: xp 4"));
        // Sum of every amount above: 263.
        assertEquals(2 + 3 + 6 + 28 + 4 + 8 + 9 + 11 + 12 + 26 + 15 + 16 + 17 + 18 + 38 + 21 + 5 + 20 + 4, experience(ada), 0.001);
    }

    @Test
    void conditionsOptionsAndPlayersWithoutTheGroupLimitWhatSourcesGive() {
        Player ben = gatherer("XpBen");
        // This player never chooses an archetype, so they have no Gathering group.
        Player nobody = TestServer.join("XpNobody");
        Location at = ben.getLocation();
        // Without the group, even a stone break that gives others 2 gives nothing.
        assertEquals(shown(), xp(nobody, new BlockBreakEvent(block(nobody, 10, Material.STONE), nobody)));

        // Player-placed blocks give nothing unless the handler allows them.
        Block stone = block(ben, 11, Material.STONE);
        Block cobble = block(ben, 12, Material.COBBLESTONE);
        // Both placements earn BLOCK_PLACE Default 3 and mark the blocks as placed by a player.
        assertEquals(shown("3", "3"), xp(ben, () -> {
            Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(stone, new ItemStack(Material.STONE), ben, EquipmentSlot.HAND));
            Bukkit.getPluginManager().callEvent(new BlockPlaceEvent(cobble, new ItemStack(Material.COBBLESTONE), ben, EquipmentSlot.HAND));
        }));
        // The mine entry has no PlayerPlaced option, so breaking a placed stone gives nothing.
        assertEquals(shown(), xp(ben, new BlockBreakEvent(stone, ben)));
        // BREAK_BLOCK allows player-placed blocks, so the placed cobblestone gives its 1.
        assertEquals(shown("1"), xp(ben, new BlockBreakEvent(cobble, ben)));

        BlockBreakEvent cancelled = new BlockBreakEvent(block(ben, 13, Material.STONE), ben);
        cancelled.setCancelled(true);
        PlayerPickupExperienceEvent cancelledPickup = new PlayerPickupExperienceEvent(ben, new ExperienceOrb(at, 7));
        cancelledPickup.setCancelled(true);
        LivingEntity zombie = mob(ben, EntityType.ZOMBIE);
        LivingEntity unkilled = new LivingEntity(EntityType.ZOMBIE, at);
        Location elsewhere = new Location(new org.bukkit.World("xp_other"), 1, 64, 1);
        // Each event fails one requirement. Two are cancelled. Dirt has no amount and mine has no
        // Default, and the wheat is not ripe. Both 0.5-point hits are under MinimumDamage 1. An
        // armor stand is the victim, a fish bite is not a catch, and the caught entity is not an
        // item. A pig has no kill amount and the zombie has no killer. Other cases are a 20-block
        // step over MaximumStep 10, a move to another world, a jump outside a party, and mending
        // an AIR item.
        for (Event event : List.of(cancelled, cancelledPickup,
                new BlockBreakEvent(block(ben, 14, Material.DIRT), ben),
                new BlockBreakEvent(block(ben, 15, Material.WHEAT), ben),
                new EntityDamageEvent(ben, EntityDamageEvent.DamageCause.FALL, 0.5),
                new EntityDamageByEntityEvent(zombie, ben, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 0.5),
                new EntityDamageByEntityEvent(ben, new org.bukkit.entity.ArmorStand(at), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 4),
                new PlayerFishEvent(ben, new Item(at, new ItemStack(Material.COD)), PlayerFishEvent.State.BITE),
                new PlayerFishEvent(ben, zombie, PlayerFishEvent.State.CAUGHT_FISH),
                new EntityDeathEvent(mob(ben, EntityType.PIG), List.of()),
                new EntityDeathEvent(unkilled, List.of()),
                new PlayerMoveEvent(ben, at, at.clone().add(20, 0, 0)),
                new PlayerMoveEvent(ben, at, elsewhere),
                new PlayerStatisticIncrementEvent(ben, Statistic.JUMP, 1, 2),
                new PlayerItemMendEvent(ben, new ItemStack(Material.AIR), EquipmentSlot.HAND, new ExperienceOrb(at, 2), 5))) {
            // The event's class name labels the assertion, so a failure shows which event gave
            // experience.
            assertEquals(shown(), xp(ben, event), event.getClass().getSimpleName());
        }
        // Only the two placements and the cobblestone break counted.
        assertEquals(3 + 3 + 1, experience(ben), 0.001);
    }

    @Test
    void killExperienceIsSharedWithPartyMembersReplicatedOrSplit() {
        Player cid = gatherer("XpCid");
        Player dee = gatherer("XpDee");
        // The same jump event is fired twice: once before Cid has a party and once after.
        PlayerStatisticIncrementEvent jump = new PlayerStatisticIncrementEvent(cid, Statistic.JUMP, 0, 1);
        // The jumping source's condition (inParty) holds only once Cid is in a party.
        assertEquals(shown(), xp(cid, jump));
        TestServer.type(cid, "/party invite XpDee");
        TestServer.type(dee, "/party accept XpCid");
        // Once Cid is in a party, the unknown noSuchCondition does not stop the source from paying
        // its 14.
        assertEquals(shown("14"), xp(cid, jump));

        // Dee's lines are counted from here, so the later check sees only what sharing sent her.
        int deeBefore = dee.seen().size();
        // REPLICATE gives Dee the full 15 as well.
        assertEquals(shown("15"), xp(cid, new EntityDeathEvent(mob(cid, EntityType.ZOMBIE), List.of())));
        // Block experience is not shared: Dee's lines below hold only the two kills.
        assertEquals(shown("2"), xp(cid, new BlockBreakEvent(block(cid, 20, Material.STONE), cid)));
        try {
            // The rewritten mode is expected to apply to the very next kill, with no reload
            // command: 15 / 2 = 7.5 for each member.
            write(config, CONFIG.formatted("SPLIT"));
            assertEquals(shown("7.5"), xp(cid, new EntityDeathEvent(mob(cid, EntityType.ZOMBIE), List.of())));
            assertEquals(List.of("chat: xp 15", "chat: xp 7.5"),
                    dee.seen().subList(deeBefore, dee.seen().size()).stream().filter(l -> l.startsWith("chat: xp ")).toList());
            // Out of the sharing radius the killer keeps it all.
            dee.teleport(dee.getLocation().add(100, 0, 0));
            // Two xp calls are nested. The outer one watches Dee and expects nothing, and the
            // inner one expects Cid, now 100 blocks away from her, to keep all 15.
            assertEquals(shown(), xp(dee, () -> assertEquals(shown("15"), xp(cid, new EntityDeathEvent(mob(cid, EntityType.ZOMBIE), List.of())))));
        } finally {
            // The other tests share this file, so REPLICATE is restored even if an assertion
            // fails.
            write(config, CONFIG.formatted("REPLICATE"));
        }
        // Cid: 14 + 15 + 2 + 7.5 + 15 = 53.5. Dee: 15 + 7.5 = 22.5.
        assertEquals(14 + 15 + 2 + 7.5 + 15, experience(cid), 0.001);
        assertEquals(15 + 7.5, experience(dee), 0.001);
    }

    @Test
    void experienceGiveCommandAndTheVanillaBarMirrorTheGroup() {
        Player eve = gatherer("XpEve");
        // The group name is matched in any case later ("xpall"), and "xp" and "experience" both
        // reach the give command.
        assertEquals("chat: Gave experience", TestServer.console("mythicrpg xp give XpEve XpAll 500").getLast());
        // 500 of the 2000 needed at level 1 is 0.25 of the bar. The bar refreshes on its 2-tick
        // interval, so the test polls.
        TestServer.await(() -> eve.getLevel() == 1 && Math.abs(eve.getExp() - 0.25F) < 0.001F);
        assertEquals(shown("2000"), xp(eve, () -> TestServer.console("mythicrpg experience give XpEve xpall 2000")));
        // 2500 in total: 2000 reaches level 2, leaving 500 of the 3000 it needs.
        TestServer.await(() -> eve.getLevel() == 2 && Math.abs(eve.getExp() - 500F / 3000F) < 0.001F);

        // None of these give experience: an unknown group, a non-numeric amount, a missing amount
        // (the usage line), -s which hides even the error, a negative amount, and the command
        // typed by the player.
        assertEquals(shown(), xp(eve, () -> {
            assertTrue(TestServer.text(TestServer.console("mythicrpg xp give XpEve Nope 5")).contains("Invalid experience source specified."));
            assertTrue(TestServer.text(TestServer.console("mythicrpg xp give XpEve XpAll lots")).contains("Invalid amount specified."));
            assertTrue(TestServer.text(TestServer.console("mythicrpg xp give XpEve XpAll")).contains("/mythicrpg xp give [name] [group] [amount]"));
            assertTrue(TestServer.console("mythicrpg xp give XpEve Nope 5 -s").isEmpty());
            TestServer.console("mythicrpg xp give XpEve XpAll -3");
            TestServer.type(eve, "/mythicrpg xp give XpEve XpAll 5");
        }));
        // The stored value is the 500 left within level 2, so none of the attempts above changed
        // it.
        assertEquals(500, experience(eve), 0.001);

        // getProgress clamps a value past the goal to 1 and a negative value to 0, and gives 0 for
        // a zero goal instead of dividing by it.
        assertEquals(1F, VanillaExperienceBar.getProgress(250, 200));
        assertEquals(0F, VanillaExperienceBar.getProgress(-5, 200));
        assertEquals(0F, VanillaExperienceBar.getProgress(5, 0));
    }
}
