/*
 * Feeds enchanting to the enchanting experience sources. Each uncancelled enchanting-table action
 * passes the item, the level cost and the number of enchantments being added to every
 * EnchantingSource handler of the enchanter's profile.
 */
package io.lumine.mythicrpg.experience.sources.listeners;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythicrpg.experience.ExperienceManager;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.EnchantingSource;
import io.lumine.mythicrpg.profiles.Profile;

import org.bukkit.event.enchantment.EnchantItemEvent;

/**
 * Inbound bukkit listener that forwards enchanting events to {@link EnchantingSource} handlers.
 */
public class EnchantingSourceListener extends ExperienceSourceListener {

    private SingleSubscription<EnchantItemEvent> listener = Events.subscribe(EnchantItemEvent.class).handler(event -> {
        if (event.isCancelled()) return;

        Profile profile = this.getProfile(event.getEnchanter());
        // Counts entries in the enchantment map. Example: Sharpness and Unbreaking at a cost of 30
        // levels calls process(profile, item, 30, 2).
        int enchantCount = event.getEnchantsToAdd().size();
        for (EnchantingSource source : this.getHandlers(profile, EnchantingSource.class)) {
            source.process(profile, event.getItem(), event.getExpLevelCost(), enchantCount);
        }
    });

    public EnchantingSourceListener(ExperienceManager manager) {
        super(ExperienceSourceType.ENCHANTING, manager);
    }

    @Override
    public void close() throws Exception {
        this.listener.terminate();
        this.listener = null;
    }

}
