/*
 * Reagent that can never be satisfied: has always returns false, the amount is the constant
 * placeholder "0", and consume changes nothing, so any check through has on it fails.
 */
package io.lumine.mythicrpg.skills.reagents;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.SpellReagent;

public class InvalidReagent extends SpellReagent {
  public InvalidReagent(String line) {
    super(line);
  }

  @Override
  public String getInternalName() {
    return "[InvalidReagent]";
  }

  @Override
  public PlaceholderDouble getAmount() {
    return PlaceholderDouble.of("0");
  }

  @Override
  public boolean has(Profile profile) {
    return false;
  }

  @Override
  public void consume(Profile profile) {

  }
}
