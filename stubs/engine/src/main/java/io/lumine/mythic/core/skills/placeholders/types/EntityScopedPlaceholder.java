// Stand-in for the skill engine's placeholder read from one entity: "<caster.name>", "<target.name>",
// "<trigger.name>" (the scope picks the entity).
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import java.util.List;

public abstract class EntityScopedPlaceholder<T> extends GenericPlaceholder<T> {
    public interface EntityGetter { AbstractEntity get(PlaceholderContext context); }

    protected final EntityGetter getEntity;

    public EntityScopedPlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
        this.getEntity = scopeGetter(arguments.scope);
    }

    public static EntityGetter scopeGetter(String scope) {
        return switch (scope == null ? "caster" : scope) {
            case "target" -> c -> c.entity();
            case "trigger" -> c -> c.meta() == null ? null : c.meta().getTrigger();
            default -> c -> c.meta() == null || c.meta().getCaster() == null ? c.entity() : c.meta().getCaster().getEntity();
        };
    }

    public abstract T applyToScope(PlaceholderContext context);

    @Override public T applyWithMetaKeywords(PlaceholderContext context) { return applyToScope(context); }

    public static class EntityScopedPlaceholderArguments extends GenericPlaceholderArguments {
        public final String scope;
        public EntityScopedPlaceholderArguments(String scope, MythicLineConfig config, PlaceholderString defaultValue, List<String> wildcardArgs, List<String> extraArgs, int usedArguments) {
            super(config, defaultValue, wildcardArgs, extraArgs, usedArguments);
            this.scope = scope;
        }
    }
}
