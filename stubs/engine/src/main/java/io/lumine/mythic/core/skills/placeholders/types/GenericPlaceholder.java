// Stand-in for the skill engine's placeholder base: a token "<name.args{key=value}|default>" is built into one
// instance; arguments come from '*' parts, extra dotted parts or the config; extra parts not used by the
// placeholder are number keywords (abs, round/precision N, add/sub/mul/div N) applied to a numeric result.
package io.lumine.mythic.core.skills.placeholders.types;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class GenericPlaceholder<T> {
    protected final GenericPlaceholderArguments arguments;
    protected final PlaceholderString defaultValue;
    protected final AtomicInteger usedPlaceholderArguments;
    protected int precision = -1;
    private List<String> metaKeywords;

    public GenericPlaceholder(GenericPlaceholderArguments arguments) {
        this.arguments = arguments;
        this.defaultValue = arguments.defaultValue;
        this.usedPlaceholderArguments = new AtomicInteger(arguments.usedArguments);
    }

    public abstract T applyWithMetaKeywords(PlaceholderContext context);

    protected void initializeMetaKeywords() {
        List<String> extra = arguments.extraArgs;
        int used = usedPlaceholderArguments.get() < 0 ? extra.size() : Math.min(usedPlaceholderArguments.get(), extra.size());
        metaKeywords = extra.subList(used, extra.size());
    }

    protected ResolvedPlaceholderSegment<PlaceholderString> getPlaceholderString(int index) {
        return getPlaceholderString(index, SegmentSource.EXTRA_ARGS);
    }

    protected ResolvedPlaceholderSegment<PlaceholderString> getPlaceholderString(int index, SegmentSource source, String... keys) {
        if (arguments.config != null && keys.length > 0) {
            String v = arguments.config.getString(keys, null);
            if (v != null) return new ResolvedPlaceholderSegment<>(PlaceholderString.of(v), arguments.config);
        }
        List<String> args = source == SegmentSource.WILDCARD_ARGS ? arguments.wildcardArgs : arguments.extraArgs;
        return new ResolvedPlaceholderSegment<>(index < args.size() ? PlaceholderString.of(args.get(index)) : null, arguments.config);
    }

    /** The text this token resolves to. */
    public String apply(PlaceholderContext context) {
        T value = applyWithMetaKeywords(context);
        if (value == null) return defaultValue == null ? "" : defaultValue.get(context);
        if (!(value instanceof Number n)) return String.valueOf(value);
        if (metaKeywords == null) initializeMetaKeywords();
        double d = n.doubleValue();
        int digits = precision;
        for (int i = 0; i < metaKeywords.size(); i++) {
            String k = metaKeywords.get(i).toLowerCase(Locale.ROOT);
            double arg = i + 1 < metaKeywords.size() ? parse(metaKeywords.get(i + 1)) : Double.NaN;
            boolean takesArg = !Double.isNaN(arg);
            switch (k) {
                case "abs" -> { d = Math.abs(d); continue; }
                case "round", "precision" -> digits = takesArg ? (int) arg : 0;
                case "add" -> d += takesArg ? arg : 0;
                case "sub", "subtract" -> d -= takesArg ? arg : 0;
                case "mul", "multiply" -> d *= takesArg ? arg : 1;
                case "div", "divide" -> d = takesArg && arg != 0 ? d / arg : d;
                default -> { continue; }
            }
            if (takesArg) i++;
        }
        if ((value instanceof Integer || value instanceof Long) && d == Math.rint(d) && digits < 0) return String.valueOf((long) d);
        return format(d, digits);
    }

    private static double parse(String s) { try { return Double.parseDouble(s); } catch (NumberFormatException e) { return Double.NaN; } }

    static String format(double d, int digits) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return String.valueOf(d);
        BigDecimal b = BigDecimal.valueOf(d);
        if (digits >= 0) b = b.setScale(digits, RoundingMode.HALF_UP);
        b = b.stripTrailingZeros();
        return b.scale() < 0 ? b.setScale(0).toPlainString() : b.toPlainString();
    }

    /** What a token gives its placeholder: its config block, default, '*' parts and extra parts. */
    public static class GenericPlaceholderArguments {
        public final MythicLineConfig config;
        public final PlaceholderString defaultValue;
        public final List<String> wildcardArgs;
        public final List<String> extraArgs;
        public final int usedArguments;

        public GenericPlaceholderArguments(MythicLineConfig config, PlaceholderString defaultValue, List<String> wildcardArgs, List<String> extraArgs, int usedArguments) {
            this.config = config; this.defaultValue = defaultValue; this.wildcardArgs = wildcardArgs; this.extraArgs = extraArgs; this.usedArguments = usedArguments;
        }
    }
}
