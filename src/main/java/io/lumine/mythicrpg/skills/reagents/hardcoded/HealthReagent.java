/*
 * Charges a spell's cost against a player's current health. The constructor parses the amount
 * once. has checks that the player stays above that amount, consume subtracts it, and refund adds
 * it back capped at maximum health. Each of the three calls evaluates the placeholder again
 * against the profile's player data. When parsing failed or the player is offline, none of them
 * changes health and has returns false.
 */
package io.lumine.mythicrpg.skills.reagents.hardcoded;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.SpellReagent;

import lombok.Getter;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Config: <code>health</code>
 * <p>
 * Reagent that costs a player's health.
 **/
public class HealthReagent extends SpellReagent {

  @Getter
  private PlaceholderDouble amount;

  public HealthReagent(String line, MythicLineConfig mlc) {
    super(line);
    try {
      // If neither amount nor a is set, the inherited conditionVar supplies the text.
      amount =
          PlaceholderDouble.of(mlc.getString(new String[] {"amount", "a"}, conditionVar));
    } catch (Exception ex) {
      // A parse failure leaves amount null, which every method below treats as a reagent that
      // cannot be paid.
      ex.printStackTrace();
    }
  }

  @Override
  public String getInternalName() {
    return "health";
  }

  @Override
  public boolean has(Profile profile) {
    if (amount == null || !profile.getPlayer().isOnline()) {
      return false;
    }
    Player player = profile.getPlayer();
    // The comparison is strict: with 10 health and an amount of 10, has is false, so a player can
    // never spend their last point of health.
    return player.getHealth() > amount.get(profile.getPlayerData());
  }

  @Override
  public void consume(Profile profile) {
    if (amount == null || !profile.getPlayer().isOnline()) {
      return;
    }
    Player player = profile.getPlayer();
    player.setHealth(player.getHealth() - amount.get(profile.getPlayerData()));
  }

  @Override
  public void refund(Profile profile) {
    if (amount == null || !profile.getPlayer().isOnline()) {
      return;
    }
    Player player = profile.getPlayer();
    AttributeInstance maxHealth = player.getAttribute(Attribute.MAX_HEALTH);
    // Without a max-health attribute the cap equals current health, so the refund restores
    // nothing.
    double cap = maxHealth == null ? player.getHealth() : maxHealth.getValue();
    player.setHealth(Math.min(cap, player.getHealth() + amount.get(profile.getPlayerData())));
  }
}
