package io.lumine.mythicrpg.skills.reagents;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.SpellReagent;

/**
 * Uses a SkillResource as a reagent. Resources are registered via the reagents.yml files of the packs
 *
 */
public class ResourceReagent extends SpellReagent {
  /**
   * The name is stored lowercase. The super call gets null because no config line backs this
   * reagent.
   */
  private String internalName;
  private SkillResource resource;
  private PlaceholderDouble amount;

  public ResourceReagent(String name, SkillResource resource, PlaceholderDouble amount) {
    super(null);
    this.internalName = name.toLowerCase();
    this.resource = resource;
    this.amount = amount;
  }

  @Override
  public boolean has(Profile profile) {
    // Having exactly the required amount is enough.
    return profile.getResourceAmount(resource) >= amount.get(profile.getPlayerData());
  }

  @Override
  public void consume(Profile profile) {
    double consumed = amount.get(profile.getPlayerData());
    // The amount is narrowed to float before being subtracted.
    profile.modifyResourceAmount(resource, (float) (-1 * consumed));
    profile.onResourceUsed(resource, consumed);
  }

  /**
   * The amount is resolved again at refund time. It equals what was consumed only if the
   * placeholder still gives the same value.
   */
  @Override
  public void refund(Profile profile) {
    profile.modifyResourceAmount(resource, (amount.get(profile.getPlayerData())));
  }

  @Override
  public boolean has(Profile profile, SkillMetadata meta) {
    return profile.getResourceAmount(resource) >= resolveAmount(profile, meta);
  }

  @Override
  public void consume(Profile profile, SkillMetadata meta) {
    double consumed = resolveAmount(profile, meta);
    profile.modifyResourceAmount(resource, (float) (-1 * consumed));
    profile.onResourceUsed(resource, consumed);
  }

  @Override
  public void refund(Profile profile, SkillMetadata meta) {
    profile.modifyResourceAmount(resource, (resolveAmount(profile, meta)));
  }

  /**
   * Resolves the amount of resource required
   * @param profile the profile to consume from
   * @param meta the skill context
   * @return the amount, resolved against the player's data if meta is null, otherwise against the skill context
   */
  private double resolveAmount(Profile profile, SkillMetadata meta) {
    if (meta == null) {
      return amount.get(profile.getPlayerData());
    }

    return amount.get(PlaceholderContext.builder().meta(meta).build());
  }

  @Override
  public String getInternalName() {
    return internalName;
  }

  public SkillResource getResource() {
    return resource;
  }

  @Override
  public PlaceholderDouble getAmount() {
    return amount;
  }
}
