// Stand-in for the skill engine's numeric entity placeholder, printed with at most the given decimals.
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;

public abstract class NumericEntityScopedPlaceholder extends EntityScopedPlaceholder<Number> {
    public NumericEntityScopedPlaceholder(EntityScopedPlaceholderArguments arguments) { this(arguments, 2); }

    public NumericEntityScopedPlaceholder(EntityScopedPlaceholderArguments arguments, int precision) {
        super(arguments);
        this.precision = precision;
    }

    public abstract Number applyToScopeWithNumericFormatting(PlaceholderContext context);

    @Override public Number applyToScope(PlaceholderContext context) { return applyToScopeWithNumericFormatting(context); }
}
