/*
 * Abstract base for level-dependent spell values: subclasses supply the key and getValue(level),
 * and the context overload ignores the context unless a subclass overrides it.
 */
package io.lumine.mythicrpg.skills.modifiers;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.skills.Spell;
import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * A named, level-dependent value attached to a spell.
 */
@Data
@RequiredArgsConstructor
public abstract class SpellModifier {
  private final Spell spell;

  public abstract String getKey();

  public abstract double getValue(int level);

  public double getValue(int level, PlaceholderContext context) {
    return getValue(level);
  }
}
