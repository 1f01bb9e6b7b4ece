/*
 * Creates written-book tomes that carry a spell name, a level and a use count in persistent data,
 * and lets players learn that spell by right-clicking with one in the main hand. createTome writes
 * the three keys, and the interact handler reads them back. The handler rejects unknown spells,
 * missing profiles and already-known levels, then calls learnSpell. On success it spends one use
 * and removes the book when the count reaches zero. The spell's internal name written by
 * createTome is the key later passed to getSkill and to the learned-spells map.
 */
package io.lumine.mythicrpg.skills.learning.tomes;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGDataKeys;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellManager;
import io.lumine.mythicrpg.skills.SpellSource;

import java.util.Optional;


import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class TomeManager extends ReloadableModule<MythicRPG> {
    private final SpellManager skillManager;

    public TomeManager(MythicRPG plugin, SpellManager skillManager) {
        super(plugin, false);
        this.skillManager = skillManager;
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // Filters run in order: main hand only, so the off-hand copy of the event is ignored; then
        // a right-click on air or a block; then a written book in the main hand. Any other written
        // book passes these filters but is dropped inside the handler when the tome key is absent.
        Events.subscribe(PlayerInteractEvent.class)
                .filter(event -> (event.getHand() == EquipmentSlot.HAND))
                .filter(event -> (event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)))
                .filter(event -> (event.getPlayer().getInventory().getItemInMainHand() != null))
                .filter(event -> (event.getPlayer().getInventory().getItemInMainHand().getType().equals(Material.WRITTEN_BOOK)))
                .handler(event -> {
                    ItemStack item = event.getPlayer().getInventory().getItemInHand();
                    if(!item.hasItemMeta() || !item.getItemMeta().getPersistentDataContainer().has(RPGDataKeys.TOME)) return;
                    Player player = event.getPlayer();
                    ItemMeta meta = item.getItemMeta();
                    PersistentDataContainer pdc = meta.getPersistentDataContainer();

                    String strSkill = pdc.get(RPGDataKeys.TOME, PersistentDataType.STRING);
                    // Tomes written without a level or a use count behave as level 1 with one use.
                    Integer spellLevel = pdc.getOrDefault(RPGDataKeys.TOME_LEVEL, PersistentDataType.INTEGER, 1);
                    Optional<Spell> maybeSkill = skillManager.getSkill(strSkill);
                    if(maybeSkill.isEmpty()) {
                        RPGLang.send(player, RPGLang.LangKey.SPELL_TOME_SPELL_INVALID);
                        return;
                    }

                    Spell skill = maybeSkill.get();
                    ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player);
                    if(profileWrapper.getActiveProfile().isEmpty()) {
                        CommandHelper.sendEditorMessage(player, "No profile currently loaded.");
                        return;
                    }

                    // Allow re-learning when the tome grants a higher level than the one already known
                    Profile profile = profileWrapper.getActiveProfile().get();
                    ProfileSpellData spellData = profile.getLearnedSkills().get(strSkill);
                    // For example, with the spell known at level 2, a level 3 tome proceeds to
                    // learnSpell, while a tome of level 2 or lower stops here as already known. A
                    // spell with no stored data always proceeds.
                    if(spellData != null && spellData.getLevel() >= spellLevel) {
                        RPGLang.send(player, RPGLang.LangKey.SPELL_TOME_SPELL_KNOWN);
                        return;
                    }

                    Integer uses = pdc.getOrDefault(RPGDataKeys.TOME_USES, PersistentDataType.INTEGER, 1);

                    // A failed learn returns before the use count changes, so the tome is not
                    // consumed.
                    if(!profile.learnSpell(skill, spellLevel, SpellSource.TOME, null)) {
                        RPGLang.send(player, RPGLang.LangKey.SPELL_TOME_SPELL_UNLEARNABLE);
                        return;
                    }

                    uses--;
                    // With the default of one use, the count drops to zero and the held slot is
                    // cleared; with 3 uses, it becomes 2 and is written back.
                    if(uses == 0) {
                        player.getInventory().setItem(event.getPlayer().getInventory().getHeldItemSlot(), new ItemStack(Material.AIR));
                        RPGLang.send(player, RPGLang.LangKey.SPELL_TOME_CRUMBLE);
                    } else {
                        pdc.set(RPGDataKeys.TOME_USES, PersistentDataType.INTEGER, uses);
                        // Bukkit's getItemMeta returns a copy, so the updated container reaches
                        // the item only once the meta is set back on it.
                        item.setItemMeta(meta);
                    }
                }).bindWith(this);
    }

    @Override
    public void unload() {

    }

    public ItemStack createTome(Spell skill, int uses) {
       // Shorthand for a level 1 tome, matching the level the handler assumes when the level key
       // is missing.
       return createTome(skill, 1, uses);
    }

    public ItemStack createTome(Spell skill, int level, int uses) {
        ItemStack tome = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta)tome.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        meta.displayName(Text.parse("<purple>Tome of " + skill.getDisplayName()));
        meta.author(Text.parse("<gray>Unknown"));
        // The handler never reads the page text; only the persistent data keys set below decide
        // what the tome does.
        meta.addPages(Text.parse("&kLorem ipsum dolor sit amet, consectetur adipiscing elit. Maecenas consectetur ligula nec massa bibendum eleifend. Sed nec turpis at nunc aliquam hendrerit. Phasellus consequat nec est ut consequat. Nam et viverra orci. Suspendisse efficitur, quam id elementum vehicula, mauris odio pulvinar erat, sed porta magna libero a sem. Quisque dictum fringilla nulla, non sodales urna congue tincidunt. Quisque semper fermentum mauris, a rutrum ipsum consectetur sit amet. Ut erat sapien, porttitor ac justo vel, consequat tempor diam. Nam luctus mattis mauris, a ultricies purus tempor id. Duis consequat aliquet mattis. Curabitur eget justo ut lorem fringilla euismod eu non diam. Curabitur congue fringilla lectus, sit amet accumsan neque malesuada ut. Vestibulum ante ipsum primis in faucibus orci luctus et ultrices posuere cubilia Curae; Maecenas molestie, mi et auctor auctor, lectus odio ullamcorper leo, ut ornare risus est eu orci."));
        pdc.set(RPGDataKeys.TOME, PersistentDataType.STRING, skill.getInternalName());
        pdc.set(RPGDataKeys.TOME_LEVEL, PersistentDataType.INTEGER, level);
        pdc.set(RPGDataKeys.TOME_USES, PersistentDataType.INTEGER, uses);
        // The meta is a copy, so the name, pages and keys take effect only after this call.
        tome.setItemMeta(meta);

        return tome;
    }
}
