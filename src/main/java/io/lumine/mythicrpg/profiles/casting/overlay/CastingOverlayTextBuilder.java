/*
 * Builds one overlay string from a text source and the quick-cast prefix, suffix and separator in
 * the plugin configuration. In icon mode the slot icons are joined with no separator; otherwise
 * each slot holding a skill becomes a tagged label, joined by the separator.
 */
package io.lumine.mythicrpg.profiles.casting.overlay;

import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.Configuration;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;

import java.util.Optional;

/**
 * Small helper for building the text from a source
 */
public final class CastingOverlayTextBuilder {

    private CastingOverlayTextBuilder() {
    }

    public static String buildText(CastingOverlayTextSource source) {
        StringBuilder text = new StringBuilder();
        Configuration configuration = MythicRPG.inst().getConfiguration();
        String prefix = configuration.getQuickCastDisplayPrefix();
        String suffix = configuration.getQuickCastDisplaySuffix();
        String separator = configuration.getQuickCastDisplaySeparator();
        if (source.isUsingIcons()) {
            // Slots are 1-based, from 1 through getMaxSlots inclusive; null or empty icons add
            // nothing.
            for (int i = 1; i <= source.getMaxSlots(); i++) {
                final String icon = source.getUnicodeIcon(i);
                if (icon != null && !icon.isEmpty()) text.append(icon);
            }
        } else {
            for (int i = 1; i <= source.getMaxSlots(); i++) {
                final Optional<LearnedSkill> maybeSkill = source.getSkill(i);
                if (!maybeSkill.isEmpty()) {
                    // The separator goes only between entries; skills in slots 1 and 3 give the
                    // slot 1 label, one separator, then the slot 3 label.
                    if (!text.isEmpty()) text.append(separator);
                    text.append("<gray>[<gold>")
                            .append(i)
                            .append("</gold>]</gray> <white>")
                            .append(maybeSkill.get().getSkill().getDisplayName());
                }
            }
        }
        // Prefix and suffix wrap the text even when no slot added anything.
        if (prefix != null && !prefix.isEmpty()) text.insert(0, prefix);
        if (suffix != null && !suffix.isEmpty()) text.append(suffix);
        return text.toString();
    }
}
