// Stand-in for the skill engine's placeholder number: placeholders are resolved, then the text is read as a
// number or evaluated as a math expression (with optional named variables).
package io.lumine.mythic.core.skills.placeholders.parsers;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.skills.placeholders.GenericPlaceholderMeta;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.utils.math.MathExpressions;
import java.util.Map;

public class PlaceholderDoubleImpl implements PlaceholderDouble {
    private final PlaceholderStringImpl text;

    public PlaceholderDoubleImpl(String raw) { this.text = new PlaceholderStringImpl(raw == null ? "0" : raw.trim()); }

    @Override public double get(PlaceholderContext context) { return evaluate(text.get(context), Map.of()); }

    public double get(SkillCaster caster, Map<String, Double> variables) {
        return evaluate(text.get(PlaceholderContext.of(new GenericPlaceholderMeta(caster, caster == null ? null : caster.getEntity()))), variables);
    }

    public static double evaluate(String s, Map<String, Double> variables) {
        if (s == null || s.isBlank()) return 0;
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException ignored) { }
        try {
            var e = MathExpressions.instantiateCached(s, variables.keySet().toArray(new String[0]));
            variables.forEach(e::setVariable);
            return e.evaluate();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    @Override public boolean isStatic() { return text.isStatic(); }
    @Override public String serialize() { return text.serialize(); }
    @Override public String toString() { return text.serialize(); }
}
